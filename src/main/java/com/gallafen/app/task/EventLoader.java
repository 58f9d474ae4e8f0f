/*
 * Fetches a single event from the web service by the integer id that createArguments places in the
 * Bundle.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Event;
import com.gallafen.app.service.WebService;

public class EventLoader extends WebServiceTaskLoader<Event> {
    private static final String PARAM_EVENT_ID = "eventId";

    public static Bundle createArguments(int eventId) {
        Bundle arguments = new Bundle(1);
        arguments.putInt(PARAM_EVENT_ID, eventId);
        return arguments;
    }

    public EventLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Event onRequest(Bundle arguments) throws Exception {
        // A Bundle without the eventId key yields 0 from getInt, and that 0 is sent as the event
        // id.
        return WebService.getInstance().getEvent(arguments.getInt(PARAM_EVENT_ID));
    }
}
