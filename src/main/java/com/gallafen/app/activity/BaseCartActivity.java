/*
 * Adds a search action and a cart action to the menu of cart-aware screens and keeps the cart view
 * current. Each order-change event invalidates the options menu, and onPrepareOptionsMenu then
 * pushes the session's order into the cart view. Tapping the cart opens the cart screen for a
 * logged-in user and the login screen otherwise.
 */
package com.gallafen.app.activity;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.event.OrderChangeEvent;
import com.gallafen.app.widget.MenuCartView;
import com.squareup.otto.Subscribe;

public abstract class BaseCartActivity extends BaseLoaderActivity {
    /**
     * Registered in onPostCreate and unregistered in onDestroy, separately from the base class's
     * own order listener.
     */
    private final Object cartEventsListener = new Object() {
        @Subscribe
        public void onOrderChanged(final OrderChangeEvent event) {
            // Invalidating makes onPrepareOptionsMenu run again, and that is where the cart view
            // is refreshed.
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        EventBus.register(this.cartEventsListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.unregister(this.cartEventsListener);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Search
        final MenuItem search = menu.add(Menu.NONE, R.id.menu_search, menu.size(), null);
        search.setIcon(R.drawable.ic_filters_search);
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final SearchView searchView = createSearchMenuView();
        search.setActionView(searchView);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final ComponentName componentName = getComponentName();
        // The searchable configuration is looked up for this activity's own component, so search
        // intents target the current screen.
        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
        searchView.setSearchableInfo(searchableInfo);

        // Cart
        final MenuItem cart = menu.add(Menu.NONE, R.id.menu_cart, menu.size(), null);
        cart.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // onPrepareOptionsMenu looks the cart view up by this item id and casts it, so the id and
        // view type must stay as set here.
        cart.setActionView(new MenuCartView(this));

        return super.onCreateOptionsMenu(menu);
    }

    protected SearchView createSearchMenuView() {
        final SearchView searchView = new SearchView(this);
        // Replaces the icon of the collapsed search button, found by its appcompat id inside the
        // SearchView.
        final ImageView searchButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
        searchButton.setImageResource(R.drawable.ic_search);
        return searchView;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem cartMenuItem = menu.findItem(R.id.menu_cart);
        // Relies on onCreateOptionsMenu having added the cart item; a subclass that rebuilds the
        // menu must keep R.id.menu_cart.
        assert cartMenuItem != null;
        final MenuCartView menuCartView = (MenuCartView) cartMenuItem.getActionView();
        menuCartView.updateCart(App.getSession().getOrder());

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Public, with a single View parameter as click handlers need; it also logs a "View Cart"
     * analytics event.
     */
    public void onMenuCartClick(final View view) {
        startActivity(new Intent(this, App.getSession().isUserLogged() ? CartActivity.class : LoginActivity.class));
        App.getGATracker().send(new HitBuilders.EventBuilder().setCategory("Cart").setAction("View Cart").setLabel("Android").build());
    }
}
