/*
 * Fetches the reward vouchers and stores how many there are with setRewardVouchersCount before
 * returning them. For example, five vouchers set the count to 5.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.service.WebService;

public class RewardVouchersLoader extends WebServiceTaskLoader<Voucher[]> {
    public RewardVouchersLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Voucher[] onRequest(Bundle arguments) throws Exception {
        Voucher[] vouchers = WebService.getInstance().getRewardVouchers();
        App.getSession().setRewardVouchersCount(vouchers.length);
        return vouchers;
    }
}
