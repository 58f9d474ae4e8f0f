/*
 * Saves one billing record on the server and copies the record the server returns into the
 * session's billing addresses.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.service.WebService;

public class BillingInfoSaveLoader extends WebServiceTaskLoader<BillingInfo> {

    public static Bundle createArguments(BillingInfo billingInfo) {
        final Bundle args = new Bundle(1);
        args.putParcelable("billingInfo", billingInfo);
        return args;
    }

    public BillingInfoSaveLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected BillingInfo onRequest(Bundle args) throws Exception {
        final BillingInfo billingInfo = args.getParcelable("billingInfo");
        BillingInfo result;
        // An id of 0 marks a record not yet on the server, so it is created and added to the
        // session. Any other id is updated and replaced there.
        if (billingInfo.id != 0) {
            result = WebService.getInstance().updateBillingInfo(billingInfo);
            App.getSession().updateBillingAddress(result);
        } else {
            result = WebService.getInstance().createBillingInfo(billingInfo);
            App.getSession().addBillingAddress(result);
        }
        return result;
    }

}
