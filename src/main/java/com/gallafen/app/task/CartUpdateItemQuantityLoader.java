/*
 * Sets the quantity of one cart line on the server and returns the updated order.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Order;
import com.gallafen.app.service.WebService;

public class CartUpdateItemQuantityLoader extends OrderWebServiceTaskLoader {

    public static final String PARAM_ITEM_ID = "itemId";

    public static Bundle createArguments(int itemId, int count) {
        // The id and count are read back in onOrderRequest, where a missing key reads as 0. The
        // third argument to updateItemInCart is always null.
        final Bundle args = new Bundle(1);
        args.putInt(PARAM_ITEM_ID, itemId);
        args.putInt("count", count);
        return args;
    }

    public CartUpdateItemQuantityLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Order onOrderRequest(Bundle args) throws Exception {
        final int cartItemId = args.getInt(PARAM_ITEM_ID);
        final int count = args.getInt("count");
        return WebService.getInstance().updateItemInCart(cartItemId, count, null);
    }

}
