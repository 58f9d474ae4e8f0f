/*
 * Shows the logged-in user's past orders in a list and opens OrderDetailsActivity for a tapped
 * order. Setup closes the screen at once when no user is logged in. Otherwise it builds the list,
 * hides the empty view and registers on the event bus. After creation it requests task 1200, which
 * shows a preloader and starts an OrdersLoader. A successful result fills the adapter, and a
 * failure goes to processLoaderError. Bus events for retry, dialog close and logout then restart
 * the load or close the screen.
 */
package com.gallafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.widget.BaseItemAdapter;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.Order;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.task.OrdersLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.util.EntityUtils;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class OrdersActivity extends BaseLoaderActivity {
    private ListView ordersView;
    private View emptyView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Without a logged-in session no layout is set and nothing is registered on the bus, so
        // the view fields stay null.
        if (!App.getSession().isUserLogged()) {
            finish();
        } else {
            setContentView(R.layout.orders);

            ordersView = (ListView) findViewById(R.id.orders_list);
            ordersView.setAdapter(new OrdersAdapter(this));
            ordersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Order order = (Order) parent.getItemAtPosition(position);
                    Intent orderViewIntent = new Intent(OrdersActivity.this, OrderDetailsActivity.class);
                    // The whole Order goes into the Intent as an extra, so Order has to be a type
                    // putExtra accepts (Serializable or Parcelable).
                    orderViewIntent.putExtra("paramOrder", order);
                    startActivity(orderViewIntent);
                }
            });

            emptyView = findViewById(R.id.orders_empty);
            // The empty view starts hidden and is attached to the list only in onOrdersLoaded, so
            // "no orders" cannot appear while the load is still running.
            emptyView.setVisibility(View.GONE);

            // Registration here is matched by the unregister call in onDestroy.
            EventBus.register(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Task ID 1200 names the orders load in every callback below: internet, cancel, loader
        // creation, results and dialog events.
        requestLoaderActionWithOptionalInternet(1200, null);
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
    protected void onInternetAvailable(int taskID, Bundle arguments) {
        switch (taskID) {
            case 1200:
                showPreloader();
                // initLoader reuses an existing loader with this ID, for example after a
                // configuration change, and redelivers its last result instead of fetching again.
                getSupportLoaderManager().initLoader(taskID, arguments, this);
                break;
        }
    }

    @Override
    protected void onInternetRequestCancel(int taskID, Bundle arguments) {
        switch (taskID) {
            case 1200:
                // If the user declines the internet request there is nothing to show, so the
                // screen closes.
                finish();
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1200:
                return new OrdersLoader(this, args);
        }
        throw new IllegalArgumentException("Unsupported loader: " + id);
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult data) {
        // Results that arrive while the activity is no longer valid are dropped.
        if (isActivityValid()) {
            switch (loader.getId()) {
                case 1200:
                    hidePreloader();
                    if (data.isSuccess()) {
                        // The OrdersLoader result is cast to Order[], so that loader must produce
                        // an array of orders.
                        onOrdersLoaded((Order[]) data.getData());
                    } else {
                        processLoaderError((WebServiceTaskLoader) loader, data);
                    }
                    break;

            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Retry uses restartLoader rather than initLoader because initLoader would only redeliver
        // the cached failed result.
        if (event.match(this, 1200)) {
            showPreloader();
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        // Closing the error dialog for the orders task leaves nothing to show, so the screen ends.
        if (event.match(this, 1200)) {
            finish();
        }
    }

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        // A null user in the event means logout, and this screen is only valid for a logged-in
        // user.
        if (event.user == null) {
            finish();
        }
    }

    private void onOrdersLoaded(Order[] orders) {
        ((OrdersAdapter) ordersView.getAdapter()).clearAndAddAll(orders);
        // The empty view is attached only once real data is in, so it shows only when the loaded
        // array was empty.
        ordersView.setEmptyView(emptyView);
    }

    private static class OrdersAdapter extends BaseItemAdapter<Order> {
        private final Context context;

        private OrdersAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused as they are, and every field is set again below, so no
                // value from an earlier order is left in the row.
                convertView = LayoutInflater.from(context).inflate(R.layout.orders_item, parent, false);
            }

            // Each row shows the formatted R.string.orders_date text built from placedAt (read by
            // Date as epoch milliseconds) and the order id, then the status and the total
            // formatted by EntityUtils.getDisplayPrice.
            Order order = getItem(position);

            ((TextView) convertView.findViewById(R.id.orders_item_date))
                    .setText(context.getString(R.string.orders_date, new Date(order.placedAt), Integer.toString(order.id)));
            ((TextView) convertView.findViewById(R.id.orders_item_status)).setText(order.status);
            ((TextView) convertView.findViewById(R.id.orders_item_total)).setText(EntityUtils.getDisplayPrice(order.total));

            return convertView;
        }
    }
}
