/*
 * Checks out the cart on the server, then records the order locally and reports the purchase. The
 * order id is stored through PropertiesService, which also turns on the rate-app prompt, and the
 * session's vouchers are reset. Three trackers then receive the purchase: a purchase event with
 * the total, an ad event with per-line arrays, and a Google Analytics product list with a purchase
 * action.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.gallafen.app.App;
import com.gallafen.app.domain.LineItem;
import com.gallafen.app.domain.Order;
import com.gallafen.app.service.PropertiesService;
import com.gallafen.app.service.WebService;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

public class CartCheckoutLoader extends OrderWebServiceTaskLoader {

    public CartCheckoutLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Order onOrderRequest(Bundle args) throws Exception {
        final Order order = WebService.getInstance().checkoutCart();
        // Needs a logged-in user, because setLastCompletedOrderId requires one. This is the id
        // that hasCompletedNotConfirmedOrder later compares with the confirmed id.
        PropertiesService.getInstance().setLastCompletedOrderId(order.id);
        // reset available vouchers list since we have changed it
        App.getSession().resetVouchers();
        App.getKochavaTracker().event("purchase", Integer.toString(order.total));

        // These three arrays run in parallel and are indexed by line position, so entry n of each
        // describes the same line item.
        String[] trackSkus = new String[order.lineItems.length];
        Integer[] trackValues = new Integer[order.lineItems.length];
        Integer[] trackQuantities = new Integer[order.lineItems.length];
        // tracking with Google Analytics
        HitBuilders.ScreenViewBuilder gaBuilder = new HitBuilders.ScreenViewBuilder();

        for (int n=0; n<order.lineItems.length; ++n) {
            final LineItem lineItem = order.lineItems[n];
            trackSkus[n] = Integer.toString(lineItem.sku.id);
            // The line value is in the price's own units; for example, price 1500 and qty 3 give
            // 4500.
            trackValues[n] = lineItem.sku.price * lineItem.qty;
            trackQuantities[n] = lineItem.qty;
            gaBuilder.addProduct(new Product()
                    .setId("color:" + lineItem.color.id)
                    .setName(lineItem.color.title)
                    .setCategory(lineItem.offer.category != null ? lineItem.offer.category.name : null)
                    .setBrand(lineItem.offer.brand)
                    .setVariant(lineItem.color.name)
                    .setQuantity(lineItem.qty)
                    .setPrice(lineItem.sku.price / 100.0));
        }

        NanigansEventManager.getInstance().trackNanigansEvent(
                NanigansEventManager.TYPE.PURCHASE,
                "main",
                new NanigansEventParameter("sku", trackSkus),
                new NanigansEventParameter("qty", trackQuantities),
                new NanigansEventParameter("value", trackValues),
                new NanigansEventParameter("total_value", order.total),
                new NanigansEventParameter("user_id", App.getSession().getUserId())
        );

        // finish tracking with Google Analytics
        ProductAction gaAction = new ProductAction("purchase")
            .setTransactionId("order:" + order.id)
            .setTransactionRevenue(order.total / 100.0)
            .setTransactionTax(order.taxes / 100.0)
            .setTransactionShipping(order.shippingFee / 100.0);
        // Analytics totals are divided by 100.0, so a total of 12345 becomes 123.45. The coupon
        // code is added only when one was applied.
        if (order.couponCodeApplied != null) {
            gaAction.setTransactionCouponCode(order.couponCodeApplied);
        }
        gaBuilder.setProductAction(gaAction);
        App.getGATracker().send(gaBuilder.build());

        // Callers receive null. Here the order is used only for local storage and tracking.
        return null;
    }

}
