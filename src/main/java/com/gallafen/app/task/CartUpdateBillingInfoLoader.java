/*
 * Updates the cart's billing through CartUpdateLoader, then sends a Google Analytics
 * checkout-options event for the Billing step.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.gallafen.app.App;
import com.gallafen.app.domain.Order;

public class CartUpdateBillingInfoLoader extends CartUpdateLoader {

    public static Bundle createArguments(Order order) {
        return CartUpdateLoader.createArguments(order);
    }

    public CartUpdateBillingInfoLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Order onOrderRequest(Bundle args) throws Exception {
        // The event is sent only after the update returns. The returned order must carry
        // billingInfo, whose cardNumber field becomes the checkout option; otherwise the call
        // throws.
        final Order order = super.onOrderRequest(args);

        App
                .getGATracker()
                .send(new HitBuilders.EventBuilder()
                                .setProductAction(new ProductAction("checkout_options").setCheckoutOptions(order.billingInfo.cardNumber))
                                .setCategory("Cart")
                                .setAction("Billing")
                                .build()
                );

        return order;
    }
}
