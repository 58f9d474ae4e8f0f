/*
 * Changes one cart item's count and shipping option on the server, then records the chosen option
 * as a checkout-options analytics event. The returned cart goes through OrderWebServiceTaskLoader,
 * which stores it in the session before it is delivered. Callers build the argument Bundle with
 * createArguments so that its keys match what onOrderRequest reads.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.gallafen.app.App;
import com.gallafen.app.domain.Order;
import com.gallafen.app.service.WebService;

public class CartUpdateItemShipmentLoader extends OrderWebServiceTaskLoader {
    public static final String PARAM_ITEM_ID = "itemId";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_SHIPPING_OPTION = "shippingOption";

    public static Bundle createArguments(int itemId, int count, String shippingOption) {
        Bundle arguments = new Bundle(3);
        arguments.putInt(PARAM_ITEM_ID, itemId);
        arguments.putInt(PARAM_COUNT, count);
        arguments.putString(PARAM_SHIPPING_OPTION, shippingOption);
        return arguments;
    }

    public CartUpdateItemShipmentLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Order onOrderRequest(Bundle arguments) throws Exception {
        Order cart = WebService.getInstance().updateItemInCart(
            arguments.getInt(PARAM_ITEM_ID),
            arguments.getInt(PARAM_COUNT),
            arguments.getString(PARAM_SHIPPING_OPTION)
        );
        // The event is sent only after updateItemInCart returns, so a thrown error records no
        // analytics hit. The shipping option string also serves as the checkout option label.
        App.getGATracker().send(new HitBuilders.EventBuilder()
                .setProductAction(new ProductAction("checkout_options")
                        .setCheckoutOptions(arguments.getString(PARAM_SHIPPING_OPTION)))
                .setCategory("Cart")
                .setAction("Option")
                .build());
        return cart;
    }
}
