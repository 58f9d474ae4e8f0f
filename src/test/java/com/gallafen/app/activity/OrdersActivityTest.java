/*
 * Builds a finished order entirely through loaders run by the base class's load helper. It adds an
 * item to the cart, saves a shipping address and a card, attaches both to the session order, then
 * checks out. The orders screen must list that single order, and tapping its row starts the
 * details screen. That intent is written to a Parcel and read back before details launch, so the
 * order must survive parcelling. The detail checks compare against the listed order's id, total
 * and first tracking link.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.task.BillingInfoSaveLoader;
import com.gallafen.app.task.CartAddItemLoader;
import com.gallafen.app.task.CartCheckoutLoader;
import com.gallafen.app.task.CartUpdateLoader;
import com.gallafen.app.task.ShippingInfoSaveLoader;
import com.gallafen.app.util.EntityUtils;

import org.junit.Test;

/**
 * J15: after a checkout the orders list shows the order, and its row opens the details drawn from
 * the parcelled order.
 */
public class OrdersActivityTest extends AccountTestCase {

    /**
     * Finds the view by id under the given parent and returns its text; list rows, the details
     * window and item rows are all read this way.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersListAndOrderDetails() throws Exception {
        Context context = App.getInstance();
        signIn();
        load(new CartAddItemLoader(context, CartAddItemLoader.createArguments(0, 1, 101101, 2, "search")));
        ShippingInfo address = load(new ShippingInfoSaveLoader(context, ShippingInfoSaveLoader.createArguments(
                new ShippingInfo(0, "Ann", "Lee", "1 Main St", null, "Boston", "MA", "02110", "6175550100", true))));
        BillingInfo card = load(new BillingInfoSaveLoader(context, BillingInfoSaveLoader.createArguments(new BillingInfo(0, null, null,
                "Ann", "Lee", "4111111111111111", "visa", "12/2030", "1 Main St", null, "Boston", "MA", "02110", null, "123", true))));
        // Builds an update from the session order together with the saved card and address, so
        // checkout runs with both attached.
        load(new CartUpdateLoader(context, CartUpdateLoader.createArguments(EntityUtils.cloneForUpdate(App.getSession().getOrder(), card, address))));
        load(new CartCheckoutLoader(context, null));

        OrdersActivity orders = launch(OrdersActivity.class, null);
        ListView list = (ListView) orders.findViewById(R.id.orders_list);
        // The list loads asynchronously, so the count is polled until the one checked-out order
        // appears.
        waitFor(() -> list.getCount() == 1);
        Order order = (Order) list.getItemAtPosition(0);
        View row = list.getAdapter().getView(0, null, list);
        // The date cell must end with " #" and the order id, whatever the date part reads.
        assertTrue(text(row, R.id.orders_item_date).endsWith(" #" + order.id));
        assertEquals("Processing", text(row, R.id.orders_item_status));
        assertEquals(EntityUtils.getDisplayPrice(order.total), text(row, R.id.orders_item_total));

        list.performItemClick(row, 0, 0);
        // The order travels in the intent's parcel, as between processes.
        Parcel parcel = Parcel.obtain();
        shadowOf(orders).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The decor view lets the lookups below reach every view in the details window.
        View details = launch(OrderDetailsActivity.class, Intent.CREATOR.createFromParcel(parcel)).getWindow().getDecorView();
        assertEquals("Order #" + order.id, text(details, R.id.order_details_info));
        assertEquals("Status: Processing", text(details, R.id.order_details_status));
        assertEquals("1 Main St, Boston, MA", text(details, R.id.order_details_shipping_address));
        assertEquals("Card ending in 1111", text(details, R.id.order_details_payment_info));
        View item = ((ViewGroup) details.findViewById(R.id.order_details_items)).getChildAt(0);
        assertTrue(text(item, R.id.order_details_item_size).endsWith("quantity 2"));
        assertEquals("Status: Processing", text(item, R.id.order_details_item_status));
        // Spans are collected over characters 0 to 100, and the first must carry the first line
        // item's first tracking URL.
        URLSpan[] links = ((Spanned) ((TextView) item.findViewById(R.id.order_details_item_tracking)).getText()).getSpans(0, 100, URLSpan.class);
        assertEquals(order.lineItems[0].trackingUrls[0].trackingUrl, links[0].getURL());
        // Credits are compared with the formatter's output for 500 rather than a literal, and the
        // total with getDisplayPrice of the listed order's total.
        assertEquals(EntityUtils.getSubtractedDisplayPrice(500), text(details, R.id.order_details_credits));
        assertEquals(EntityUtils.getDisplayPrice(order.total), text(details, R.id.order_details_summary_total));
    }
}
