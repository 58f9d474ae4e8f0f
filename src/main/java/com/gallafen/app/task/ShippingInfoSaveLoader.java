/*
 * Saves a shipping address to the server, either creating it or updating it. The copy the server
 * returns is then mirrored into the session's address list.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.service.WebService;

public class ShippingInfoSaveLoader extends WebServiceTaskLoader<ShippingInfo> {
    private static final String PARAM_SHIPPING_INFO = "shippingInfo";

    public static Bundle createArguments(ShippingInfo shippingInfo) {
        Bundle arguments = new Bundle(1);
        arguments.putParcelable(PARAM_SHIPPING_INFO, shippingInfo);
        return arguments;
    }

    public ShippingInfoSaveLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected ShippingInfo onRequest(Bundle arguments) throws Exception {
        ShippingInfo shippingInfo = arguments.getParcelable(PARAM_SHIPPING_INFO);

        // An id of 0 marks an address the server has not stored yet. Id 0 goes to
        // createShippingInfo and addShippingAddress; any other id, such as 12, goes to
        // updateShippingInfo and updateShippingAddress.
        if (shippingInfo.id != 0) {
            shippingInfo = WebService.getInstance().updateShippingInfo(shippingInfo);
            App.getSession().updateShippingAddress(shippingInfo);
        } else {
            shippingInfo = WebService.getInstance().createShippingInfo(shippingInfo);
            App.getSession().addShippingAddress(shippingInfo);
        }

        return shippingInfo;
    }
}
