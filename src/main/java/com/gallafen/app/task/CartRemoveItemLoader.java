/*
 * Removes one line from the cart on the server by its cart item id and returns the updated order.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Order;
import com.gallafen.app.service.WebService;

public class CartRemoveItemLoader extends OrderWebServiceTaskLoader {

    public static Bundle createArguments(int cartItemId) {
        final Bundle args = new Bundle(1);
        args.putInt("itemId", cartItemId);
        return args;
    }

    public CartRemoveItemLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Order onOrderRequest(Bundle args) throws Exception {
        // A Bundle without itemId reads back as 0, and that value is sent to the server as it is.
        final int cartItemId = args.getInt("itemId");
        return WebService.getInstance().removeItemFromCart(cartItemId);
    }

}
