/*
 * Shows the logged-in user's rewards program state: an enrollment panel when not enrolled,
 * otherwise points, progress to the next reward tier, pending points and the total of usable
 * vouchers. Without a logged-in user the activity finishes at creation, and it also finishes when
 * a UserLoggedChangeEvent carries a null user. Every call to updateViews, both at creation and on
 * each UserChangeEvent, hides the voucher total and requests loader 1305 again; its vouchers are
 * then summed in onRewardsLoaded. The enroll button starts loader 1300, and errors from either
 * loader go to processLoaderError, with retries arriving as DialogRetryEvent.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.Config;
import com.gallafen.app.domain.User;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.event.UserChangeEvent;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.task.RewardVouchersLoader;
import com.gallafen.app.task.UserEnrollLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.util.EntityUtils;
import com.squareup.otto.Subscribe;

public class IdeelistActivity extends BaseLoaderActivity {

    /**
     * Views prefixed ne sit in the ideelist_ne panel and those prefixed e in the ideelist_e panel.
     * updateViews always shows exactly one of the two panels.
     */
    private View neView;
    private View eView;
    private TextView ePointsView;
    private TextView eEarnInfoView;
    private View ePendingPointsHolderView;
    private TextView ePendingPointsView;
    private View eRewardsAvailableHolderView;
    private TextView eRewardsAvailableView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        if(!App.getSession().isUserLogged()) {
            finish();
        } else {
            setContentView(R.layout.ideelist);

            neView = findViewById(R.id.ideelist_ne);
            eView = findViewById(R.id.ideelist_e);
            ePointsView = (TextView)findViewById(R.id.ideelist_e_points);
            eEarnInfoView = (TextView)findViewById(R.id.ideelist_e_earn_info);
            ePendingPointsHolderView = findViewById(R.id.ideelist_e_pending_points_holder);
            ePendingPointsView = (TextView)findViewById(R.id.ideelist_e_pending_points);
            eRewardsAvailableHolderView = findViewById(R.id.ideelist_e_rewards_available_holder);
            eRewardsAvailableView = (TextView)findViewById(R.id.ideelist_e_rewards_available);

            TextView tosView = (TextView)findViewById(R.id.ideelist_ne_tos);
            // The string is parsed as HTML so its links render, and LinkMovementMethod makes those
            // links respond to taps.
            tosView.setText(Html.fromHtml(getString(R.string.ideelist_ne_tos)));
            tosView.setMovementMethod(LinkMovementMethod.getInstance());

            TextView howtoHintView = (TextView)findViewById(R.id.ideelist_e_howto_hint);
            howtoHintView.setText(Html.fromHtml(getString(R.string.ideelist_e_howto_hint)));
            howtoHintView.setMovementMethod(LinkMovementMethod.getInstance());

            User user = App.getSession().getUser();
            assert user != null;
            updateViews(user);

            EventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);
        super.onConfigureActionBar(actionBar);
    }

    @Override
    protected void onInternetAvailable(int id, Bundle args) {
        switch (id) {
            case 1300:
            case 1305:
                showPreloader();
                // restartLoader discards any earlier loader with the same id, so every request
                // fetches fresh data instead of reusing a finished result.
                getSupportLoaderManager().restartLoader(id, args, this);
                break;
        }
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle args) {}

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        WebServiceTaskLoader loader;
        switch(id) {
            case 1300:
                loader = new UserEnrollLoader(this, args);
                break;
            case 1305:
                loader = new RewardVouchersLoader(this, args);
                break;
            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        hidePreloader();
        if(!isActivityValid()) {
            return;
        }

        // Only 1305 has a success branch, so a successful enrollment through 1300 takes no action
        // here.
        if(result.isSuccess()) {
            switch (loader.getId()) {
                case 1305:
                    onRewardsLoaded((Voucher[]) result.getData());
                    break;
            }
        } else {
            processLoaderError((WebServiceTaskLoader)loader, result);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // match(this) accepts any retry addressed to this activity, and the switch then limits
        // reruns to the two loaders it owns.
        if(event.match(this)) {
            switch (event.getId()) {
                case 1300:
                case 1305:
                    showPreloader();
                    getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
                    break;
            }
        }
    }

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        if(event.user == null)
            finish();
    }

    @Subscribe
    public void onUserChange(UserChangeEvent event) {
        updateViews(event.user);
    }

    public void onEnrollClick(View ignore) {
        requestActionWithInternet(1300, null);
    }

    private void updateViews(User user) {
        neView.setVisibility(user.rewardsEnrolled ? View.GONE : View.VISIBLE);
        eView.setVisibility(user.rewardsEnrolled ? View.VISIBLE : View.GONE);
        if(user.rewardsEnrolled) {
            ePointsView.setText(Integer.toString(user.rewardPoints));

            eEarnInfoView.setVisibility(View.GONE);
            // Without a config the earn info stays hidden. Tiers are scanned in array order, and
            // the first one needing more points than the user has is shown. For example, with 120
            // points and tiers of 100 and 250 points, the 250 tier is chosen and the text gets 130
            // remaining points and that tier's display price.
            if(App.getConfig() != null) {
                Config.RewardTier[] rewardTiers = App.getConfig().rewardTiers;
                for (Config.RewardTier rewardTier : rewardTiers) {
                    if (rewardTier.points > user.rewardPoints) {
                        eEarnInfoView.setVisibility(View.VISIBLE);
                        eEarnInfoView.setText(getString(R.string.ideelist_e_earn_info,
                                rewardTier.points - user.rewardPoints,
                                EntityUtils.getDisplayPrice(rewardTier.value)
                        ));
                        break;
                    }
                }
            }

            // The pending text is always written, but its holder is shown only for a positive
            // count.
            ePendingPointsHolderView.setVisibility(user.pendingRewardPoints > 0 ? View.VISIBLE : View.GONE);
            ePendingPointsView.setText(getString(R.string.ideelist_e_pending_points, user.pendingRewardPoints));

            // The total stays hidden until onRewardsLoaded computes it, so a sum from an earlier
            // load is not shown while the refresh runs.
            eRewardsAvailableHolderView.setVisibility(View.GONE);
            requestActionWithInternet(1305, null);
        }
    }

    private void onRewardsLoaded(Voucher[] vouchers) {
        // Vouchers that expire within the next 2 seconds are treated as already expired, so one
        // lapsing while the screen is open is not counted.
        long minExpirationDate = System.currentTimeMillis() + 2 * 1000; // 2 seconds

        int rewardsAvailable = 0;
        for (Voucher voucher: vouchers) {
            // ignore applied or expired vouchers
            if ((voucher.expirationDate == 0 || voucher.expirationDate > minExpirationDate) && !voucher.applied) {
                rewardsAvailable += voucher.value;
            }
        }
        // With no usable value the text is left as it was and only the holder is hidden.
        if (rewardsAvailable > 0) {
            eRewardsAvailableView.setText(EntityUtils.getDisplayPrice(rewardsAvailable));
        }
        eRewardsAvailableHolderView.setVisibility(rewardsAvailable > 0 ? View.VISIBLE : View.GONE);
    }
}
