/*
 * Lets the logged-in user pick reward vouchers for the session's current order and send them to
 * the server. Vouchers passed in the extras are shown at once; otherwise task 1500 fetches them
 * through RewardVouchersLoader. Applying starts task 1505, a CartUpdateLoader built from an update
 * copy of the current order, and a successful update closes the screen.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.task.CartUpdateLoader;
import com.gallafen.app.task.RewardVouchersLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.util.EntityUtils;

public class RewardVouchersActivity extends BaseVouchersActivity {
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        if (!App.getSession().isUserLogged()) {
            finish();
        } else {
            super.initContentView(savedInstanceState);

            Voucher[] vouchers = getVouchersFromExtras();
            if (vouchers != null) {
                // This reads rewardVouchers from App.getSession().getOrder(), so a current order
                // must exist in the session or this throws a NullPointerException.
                onVouchersLoaded(vouchers, App.getSession().getOrder().rewardVouchers, R.string.reward_vouchers_empty);
            } else {
                requestActionWithInternet(1500, null);
            }
        }
    }

    @Override
    protected void onInternetAvailable(int taskID, Bundle arguments) {
        switch (taskID) {
            case 1500:
            case 1505:
                showPreloader();
                // restartLoader makes each request run fresh instead of handing back an earlier
                // result for the same ID.
                getSupportLoaderManager().restartLoader(taskID, arguments, this);
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        WebServiceTaskLoader result;
        switch (id) {
            case 1500:
                result = new RewardVouchersLoader(this, args);
                break;
            case 1505:
                result = new CartUpdateLoader(this, args);
                break;
            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult data) {
        // The preloader is hidden before the validity check, so it is cleared even when the result
        // itself is dropped.
        hidePreloader();
        if (isActivityValid()) {
            if (data.isSuccess()) {
                switch (loader.getId()) {
                    case 1500:
                        onVouchersLoaded((Voucher[]) data.getData(), App.getSession().getOrder().rewardVouchers, R.string.reward_vouchers_empty);
                        break;
                    case 1505:
                        // A successful cart update means the vouchers are applied, so the screen
                        // closes.
                        finish();
                        break;
                }
            } else {
                processLoaderError((WebServiceTaskLoader) loader, data);
            }
        }
    }

    @Override
    protected void applyVouchers(Voucher[] vouchers) {
        // The chosen vouchers go in the third argument of createArguments. VouchersActivity passes
        // its regular vouchers in the second argument instead.
        requestActionWithInternet(1505, CartUpdateLoader.createArguments(
                EntityUtils.cloneForUpdate(App.getSession().getOrder(), null, null),
                null,
                vouchers));
    }
}
