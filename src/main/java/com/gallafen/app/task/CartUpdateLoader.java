/*
 * Sends a whole order to the server as a cart update, optionally with regular and reward voucher
 * arrays, and returns the resulting cart. The result goes through OrderWebServiceTaskLoader into
 * the session. A voucher array that is left out never enters the Bundle and reaches updateCart as
 * null.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.service.WebService;

public class CartUpdateLoader extends OrderWebServiceTaskLoader {
    private static final String PARAM_ORDER = "order";
    private static final String PARAM_VOUCHERS = "vouchers";
    private static final String PARAM_REWARD_VOUCHERS = "rewardVouchers";

    /**
     * In this form neither voucher key is set, so both voucher parameters to updateCart are null.
     */
    public static Bundle createArguments(Order order) {
        Bundle arguments = new Bundle(1);
        arguments.putParcelable(PARAM_ORDER, order);
        return arguments;
    }

    public static Bundle createArguments(Order order, Voucher[] vouchers, Voucher[] rewardVouchers) {
        Bundle arguments = new Bundle(3);
        arguments.putParcelable(PARAM_ORDER, order);
        if (vouchers != null) arguments.putParcelableArray(PARAM_VOUCHERS, vouchers);
        if (rewardVouchers != null) arguments.putParcelableArray(PARAM_REWARD_VOUCHERS, rewardVouchers);
        return arguments;
    }

    public CartUpdateLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Order onOrderRequest(Bundle arguments) throws Exception {
        return WebService.getInstance().updateCart(
            arguments.getParcelable(PARAM_ORDER),
            getVouchersFromArguments(arguments, PARAM_VOUCHERS),
            getVouchersFromArguments(arguments, PARAM_REWARD_VOUCHERS)
        );
    }

    private Voucher[] getVouchersFromArguments(Bundle arguments, String param) {
        Voucher[] vouchers = null;

        if (arguments.containsKey(param)) {
            Parcelable[] tempVouchers = arguments.getParcelableArray(param);
            // The elements are copied one by one because getParcelableArray returns a
            // Parcelable[]. Casting that whole array to Voucher[] fails with ClassCastException
            // once the Bundle has been parceled. A missing key makes this method return null, not
            // an empty array.
            vouchers = new Voucher[tempVouchers.length];
            for (int i = 0; i < tempVouchers.length; i++) {
                vouchers[i] = (Voucher)tempVouchers[i];
            }
        }

        return vouchers;
    }
}
