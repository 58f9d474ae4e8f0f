/*
 * Deletes a billing record on the server, then drops the matching billing address from the
 * session, and returns the removed id.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.service.WebService;

public class BillingInfoRemoveLoader extends WebServiceTaskLoader<Integer> {

    public static Bundle createArguments(int billingInfoId) {
        final Bundle args = new Bundle(1);
        args.putInt("billingInfoId", billingInfoId);
        return args;
    }

    public BillingInfoRemoveLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Integer onRequest(Bundle args) throws Exception {
        int billingInfoId = args.getInt("billingInfoId");
        WebService.getInstance().removeBillingInfo(billingInfoId);
        // Runs only after the server call returns without throwing, so a failed request leaves the
        // session's copy in place.
        App.getSession().removeBillingAddress(billingInfoId);
        return billingInfoId;
    }

}
