/*
 * Shows the signed-in user's account hub and runs sign-out as loader 1600. initContentView
 * finishes at once when no user is logged in; otherwise it sets the layout, puts the user's first
 * name in the title and registers on the event bus, which onDestroy undoes. The sign-out tap asks
 * for an internet action; both onInternetAvailable and a dialog retry restart the loader behind a
 * preloader, and onLoadFinished hides it and passes errors on. The credit amount is a menu action
 * view that is refreshed whenever a user change invalidates the menu.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.event.UserChangeEvent;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.task.LogOutLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.widget.MenuCreditsView;
import com.squareup.otto.Subscribe;

/**
 * The signed-in user's account: entries to orders, payment cards, shipping addresses, rewards and
 * favorites, the store credit in the action bar, and sign-out through loader 1600; the screen
 * closes when the user signs out.
 */
public class AccountActivity extends BaseLoaderActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The check comes before setContentView, so a screen opened without a session finishes
        // with no layout and never registers on the bus.
        if (!App.getSession().isUserLogged()) {
            finish();
        } else {
            setContentView(R.layout.account);
            setTitle(getString(R.string.account_title_user, App.getSession().getUser().firstName));

            // Registered only on the logged-in branch, so logout and user change events reach this
            // screen while it lives.
            EventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order value menu.size() places the item after any already added, and its id is how
        // onPrepareOptionsMenu finds it again.
        final MenuItem credits = menu.add(Menu.NONE, R.id.menu_account_credits, menu.size(), R.string.account_menu_credits);
        credits.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // A custom action view replaces the plain title, so the bar shows the credit amount rather
        // than the menu text.
        credits.setActionView(new MenuCreditsView(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ((MenuCreditsView) menu.findItem(R.id.menu_account_credits).getActionView()).updateCredits();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        // Use-logo with a transparent logo leaves an empty slot where the app icon would sit
        // beside the up arrow.
        actionBar.setLogo(android.R.color.transparent);
        super.onConfigureActionBar(actionBar);
    }

    @Override
    protected void onInternetAvailable(int id, Bundle args) {
        switch (id) {
            // Only id 1600 (sign-out) is acted on; any other id is ignored.
            case 1600:
                showPreloader();
                // restartLoader rather than initLoader, so a repeated tap runs the sign-out task
                // again instead of redelivering the previous result.
                getSupportLoaderManager().restartLoader(id, args, this);
                break;
        }
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle args) {}

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1600:
                return new LogOutLoader(this, args);

            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        hidePreloader();
        // The preloader is hidden before the validity check, so it is dismissed even when the
        // activity can no longer show an error.
        if (!isActivityValid()) {
            return;
        }

        // Success needs no handling here: the session posts UserLoggedChangeEvent(null), which
        // closes the screen.
        if (result.isError()) {
            processLoaderError((WebServiceTaskLoader) loader, result);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // match keeps only retries raised by this activity for loader 1600; the event carries back
        // the id and arguments of the failed request.
        if (event.match(this, 1600)) {
            showPreloader();
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        // A non-null user means a login, which keeps this screen open.
        if (event.user == null) {
            finish();
        }
    }

    @Subscribe
    public void onUserChange(UserChangeEvent event) {
        // The credit view re-reads the session user in onPrepareOptionsMenu.
        invalidateOptionsMenu();
    }

    public void onOrdersClick(View v) {
        startActivity(new Intent(this, OrdersActivity.class));
    }

    public void onPaymentClick(View v) {
        startActivity(new Intent(this, BillingAddressesActivity.class));
    }

    public void onShippingClick(View v) {
        startActivity(new Intent(this, ShippingAddressesActivity.class));
    }

    public void onIdeelistClick(View v) {
        startActivity(new Intent(this, IdeelistActivity.class));
    }

    public void onFavoritesClick(View v) {
        startActivity(new Intent(this, FavoritesActivity.class));
    }

    public void onLogoutClick(View v) {
        // Sign-out takes no arguments; the null bundle travels on to LogOutLoader.
        requestActionWithInternet(1600, null);
    }
}
