/*
 * Base for loaders whose result is an Order. The final onRequest runs the subclass's
 * onOrderRequest and writes the returned order into the session before delivering it.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.Order;

abstract class OrderWebServiceTaskLoader extends WebServiceTaskLoader<Order> {
    protected OrderWebServiceTaskLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected final Order onRequest(Bundle arguments) throws Exception {
        Order order = onOrderRequest(arguments);
        assert order != null;
        App.getSession().setOrder(order);
        return order;
    }

    /**
     * Implementations must return a non-null order; the assert checks this only when assertions
     * are enabled.
     */
    protected abstract Order onOrderRequest(Bundle arguments) throws Exception;
}
