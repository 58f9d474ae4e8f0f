/*
 * Removes the coupon from the cart on the server and returns the updated order. It reads no
 * arguments and does not touch the session's vouchers.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Order;
import com.gallafen.app.service.WebService;

public class CartRemoveCouponLoader extends OrderWebServiceTaskLoader {

    public CartRemoveCouponLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Order onOrderRequest(Bundle args) throws Exception {
        return WebService.getInstance().removeCartCoupon();
    }
}
