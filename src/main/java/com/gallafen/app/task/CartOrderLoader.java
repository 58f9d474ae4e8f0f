/*
 * Fetches the current cart from the server as an Order and reads no arguments from the Bundle.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Order;
import com.gallafen.app.service.WebService;

public class CartOrderLoader extends OrderWebServiceTaskLoader {

    public CartOrderLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Order onOrderRequest(Bundle args) throws Exception {
        return WebService.getInstance().getCart();
    }

}
