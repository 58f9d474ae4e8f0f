/*
 * Adds an event's SKU to the wait list on the server. The Void result means success shows only as
 * the loader finishing without an error.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.service.WebService;

public class WaitListAddItemLoader extends WebServiceTaskLoader<Void> {
    private static final String PARAM_EVENT_ID = "eventId";
    private static final String PARAM_SKU_ID = "skuId";

    public static Bundle createArguments(int eventId, int skuId) {
        Bundle arguments = new Bundle(2);
        arguments.putInt(PARAM_EVENT_ID, eventId);
        arguments.putInt(PARAM_SKU_ID, skuId);
        return arguments;
    }

    public WaitListAddItemLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Void onRequest(Bundle arguments) throws Exception {
        // Both ids come from getInt, so a key missing from the Bundle is sent as 0.
        WebService.getInstance().addItemToWaitList(
            arguments.getInt(PARAM_EVENT_ID),
            arguments.getInt(PARAM_SKU_ID)
        );
        return null;
    }
}
