/*
 * Adds a SKU to the cart on the server, then reports the add to an ad-event tracker and to Google
 * Analytics. createArguments builds the Bundle, and onOrderRequest reads it back, finds the
 * returned line item that matches the request, and sends both events for that line once. The
 * updated order is returned whether or not a line matched.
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
import com.gallafen.app.service.WebService;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

public class CartAddItemLoader extends OrderWebServiceTaskLoader {

    public static final String PARAM_ITEM_ID = "itemId";
    public static final String PARAM_SKU_ID = "skuId";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_EVENT_ID = "eventId";
    public static final String PARAM_SOURCE = "source";

    /**
     * Item and event ids of 0 or less, and a null source, are left out. Bundle.getInt returns 0
     * for a missing key, so an omitted event id reads back as 0, meaning no event.
     */
    public static Bundle createArguments(int originId, int eventId, int skuId, int count, String source) {
        final Bundle args = new Bundle(5);
        if (originId > 0) {
            args.putInt(PARAM_ITEM_ID, originId);
        }
        if (eventId > 0) {
            args.putInt(PARAM_EVENT_ID, eventId);
        }
        args.putInt(PARAM_SKU_ID, skuId);
        args.putInt(PARAM_COUNT, count);
        if (source != null) {
            args.putString(PARAM_SOURCE, source);
        }
        return args;
    }

    public CartAddItemLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Order onOrderRequest(Bundle args) throws Exception {
        final WebService webService = WebService.getInstance();
        final int eventId = getArguments().getInt(PARAM_EVENT_ID);
        final int skuId = getArguments().getInt(PARAM_SKU_ID);
        final int quantity = getArguments().getInt(PARAM_COUNT);
        String source = getArguments().getString(PARAM_SOURCE);
        final Order order = webService.addItemToCart(eventId, skuId, quantity, source);

        // Picks the first line with the requested SKU, exactly the requested quantity, and the
        // requested event unless eventId is 0. If the returned line's quantity differs from the
        // requested one, nothing matches and nothing is tracked.
        for (LineItem lineItem : order.lineItems) {
            if (lineItem.sku.id == skuId && lineItem.qty == quantity && (eventId == 0 || eventId == lineItem.event.id)) {
                // The value is the line total in the price's own units; for example, price 2599
                // and qty 2 give 5198. The analytics price below divides by 100.0, so 2599 becomes
                // 25.99.
                NanigansEventManager.getInstance().trackAddToCart(
                        (float)lineItem.sku.price * lineItem.qty,
                        Integer.toString(lineItem.sku.id), lineItem.qty,
                        new NanigansEventParameter("user_id", App.getSession().getUserId())
                );
                // tracking with Google Analytics
                App.getGATracker().send(new HitBuilders.ScreenViewBuilder()
                    .addProduct(new Product()
                            .setId("color" + lineItem.color.id)
                            .setName(lineItem.color.title)
                            .setCategory(lineItem.offer.category != null ? lineItem.offer.category.name : null)
                            .setBrand(lineItem.offer.brand)
                            .setVariant(lineItem.color.name)
                            .setQuantity(lineItem.qty)
                            .setPrice(lineItem.sku.price / 100.0))
                            .setProductAction(new ProductAction("add"))
                        .build()
                );
                // Stops at the first match, so each add is tracked at most once.
                break;
            }
        }

        return order;

    }

}
