/*
 * Deletes a saved shipping address on the server, then removes it from the session. It returns the
 * removed id so the receiver can tell which entry went away.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.service.WebService;

public class ShippingInfoRemoveLoader extends WebServiceTaskLoader<Integer> {
    private static final String PARAM_SHIPPING_INFO_ID = "shippingInfoId";

    public static Bundle createArguments(int shippingInfoId) {
        Bundle arguments = new Bundle(1);
        arguments.putInt(PARAM_SHIPPING_INFO_ID, shippingInfoId);
        return arguments;
    }

    public ShippingInfoRemoveLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Integer onRequest(Bundle arguments) throws Exception {
        int shippingInfoId = arguments.getInt(PARAM_SHIPPING_INFO_ID);
        WebService.getInstance().removeShippingInfo(shippingInfoId);
        // The session copy is removed only after removeShippingInfo returns. If the server call
        // throws, the session keeps the address.
        App.getSession().removeShippingAddress(shippingInfoId);
        return shippingInfoId;
    }
}
