/*
 * Fetches the list of orders from the web service. The Bundle is ignored, and unlike the
 * Order-based loaders it does not write to the session.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Order;
import com.gallafen.app.service.WebService;

public class OrdersLoader extends WebServiceTaskLoader<Order[]> {
    public OrdersLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Order[] onRequest(Bundle arguments) throws Exception {
        return WebService.getInstance().getOrders();
    }
}
