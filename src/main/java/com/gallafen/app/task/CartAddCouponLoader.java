/*
 * Applies a coupon code to the cart on the server and returns the updated order from that call.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.Order;
import com.gallafen.app.service.WebService;

public class CartAddCouponLoader extends OrderWebServiceTaskLoader {

    public static final String PARAM_CODE = "code";

    public static Bundle createArguments(String code) {
        final Bundle args = new Bundle(1);
        args.putString(PARAM_CODE, code);
        return args;
    }

    public CartAddCouponLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Order onOrderRequest(Bundle args) throws Exception {
        // If the server call throws, for instance on a rejected code, the voucher reset below is
        // skipped.
        Order order = WebService.getInstance().addCartCoupon(args.getString(PARAM_CODE));
        // reset available vouchers list since we have changed it
        App.getSession().resetVouchers();
        return order;
    }
}
