/*
 * Reads the event reminders kept by StorageService rather than calling the web service. It reuses
 * the WebServiceTaskLoader base, so it is run and delivered like the other loaders.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.EventReminder;
import com.gallafen.app.service.StorageService;

import java.util.List;

public class EventReminderLoader extends WebServiceTaskLoader<List<EventReminder>> {
    public EventReminderLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected List<EventReminder> onRequest(Bundle arguments) throws Exception {
        return StorageService.getInstance().getEventReminders();
    }
}
