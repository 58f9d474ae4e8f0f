/*
 * Fetches the vouchers and stores their count with setVouchersCount before returning them. An
 * empty array sets the count to 0.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.service.WebService;

public class VouchersLoader extends WebServiceTaskLoader<Voucher[]> {
    public VouchersLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Voucher[] onRequest(Bundle arguments) throws Exception {
        Voucher[] vouchers = WebService.getInstance().getVouchers();
        App.getSession().setVouchersCount(vouchers.length);
        return vouchers;
    }
}
