/*
 * Fills the order details layout from the Parcelable Order in the intent: header fields first,
 * then one inflated row per line item, then the price summary. Summary lines that may not apply go
 * through setSummary, which hides their whole row. createItemView builds each item row with its
 * status, shipping window and tracking links, and hides each part that has no data. Registration
 * on the event bus comes after the views are filled and is undone in onDestroy; the one
 * subscription closes the screen on logout.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.R;
import com.gallafen.app.domain.LineItem;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.ShipmentTracking;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.util.EntityUtils;
import com.squareup.otto.Subscribe;

import java.util.Date;

/**
 * One placed order, drawn from the whole Order passed in "paramOrder" by the orders list, so
 * nothing is loaded; the screen closes when the user logs out.
 */
public class OrderDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_details);

        // The order must be present in the intent; every line below reads its fields with no null
        // check.
        final Order order = getIntent().getParcelableExtra("paramOrder");

        ((TextView) findViewById(R.id.order_details_info)).setText(getString(R.string.order_details_info, Integer.toString(order.id)));
        ((TextView) findViewById(R.id.order_details_date)).setText(getString(R.string.order_details_date, new Date(order.placedAt)));
        ((TextView) findViewById(R.id.order_details_status)).setText(getString(R.string.order_details_status, order.status));
        ((TextView) findViewById(R.id.order_details_shipping_address)).setText(EntityUtils.getDisplayValue(order.shippingInfo));
        // Only the last 4 digits of the card are shown, as in the cart.
        if (order.billingInfo != null && order.billingInfo.cardNumber.length() > 0) {
            ((TextView) findViewById(R.id.order_details_payment_info)).setText(getString(R.string.order_details_payment_other,
                    order.billingInfo.cardNumber.substring(order.billingInfo.cardNumber.length() - 4)));
        }

        final ViewGroup itemsView = (ViewGroup) findViewById(R.id.order_details_items);
        // Rows are appended in the order of lineItems.
        for (LineItem item : order.lineItems) {
            itemsView.addView(createItemView(item, itemsView));
        }

        ((TextView) findViewById(R.id.order_details_summary_subtotal)).setText(EntityUtils.getDisplayPrice(EntityUtils.getOrderSubtotalPrice(order)));
        // The surcharge row shows only for a positive amount; its text is still set while hidden.
        setSummary(R.id.order_details_summary_surcharge, order.totalSurcharge > 0, EntityUtils.getDisplayPrice(order.totalSurcharge));
        // The coupon amount is nullable, so its text is built only when present, and hasPriceValue
        // alone decides whether the row shows.
        setSummary(R.id.order_details_summary_coupon_discount, EntityUtils.hasPriceValue(order.couponDiscountAmount),
                order.couponDiscountAmount != null ? EntityUtils.getSubtractedDisplayPrice(order.couponDiscountAmount) : null);
        ((TextView) findViewById(R.id.order_details_summary_shipping)).setText(EntityUtils.getDisplayPrice(order.shippingFee));
        ((TextView) findViewById(R.id.order_details_summary_taxes)).setText(EntityUtils.getDisplayPrice(order.taxes));
        // Credits and both voucher kinds appear as subtracted amounts and only when above zero.
        setSummary(R.id.order_details_credits, order.credit > 0, EntityUtils.getSubtractedDisplayPrice(order.credit));
        setSummary(R.id.order_details_vouchers, order.voucherDiscount > 0, EntityUtils.getSubtractedDisplayPrice(order.voucherDiscount));
        setSummary(R.id.order_details_reward_vouchers, order.rewardDiscount > 0, EntityUtils.getSubtractedDisplayPrice(order.rewardDiscount));
        ((TextView) findViewById(R.id.order_details_summary_total)).setText(EntityUtils.getDisplayPrice(order.total));

        EventBus.register(this);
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

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        // A non-null user means a login, which keeps this screen open.
        if (event.user == null) {
            finish();
        }
    }

    /**
     * Fills an optional summary line; its row (the parent of the value) is hidden when it does not apply.
     */
    private void setSummary(int valueId, boolean show, String value) {
        // The value's parent is taken as the whole row, so each id passed here must sit directly
        // inside its own row container in the layout.
        final TextView valueView = (TextView) findViewById(valueId);
        valueView.setText(value);
        ((View) valueView.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private View createItemView(LineItem item, ViewGroup parent) {
        // Inflated with attachToRoot false so layout parameters come from the parent, while
        // onCreate adds the row itself.
        final View v = getLayoutInflater().inflate(R.layout.order_details_item, parent, false);

        ((TextView) v.findViewById(R.id.order_details_item_title)).setText(item.color.title);
        ((TextView) v.findViewById(R.id.order_details_item_price)).setText(EntityUtils.getDisplayPrice(item.totalPrice));
        ((TextView) v.findViewById(R.id.order_details_item_size)).setText(getString(R.string.order_details_item_size, item.color.name, item.sku.size, item.qty));

        final TextView statusView = (TextView) v.findViewById(R.id.order_details_item_status);
        statusView.setText(getString(R.string.order_details_status, item.status));
        // A null status hides the line; the text is formatted before the check.
        statusView.setVisibility(item.status != null ? View.VISIBLE : View.GONE);

        final TextView shipDateView = (TextView) v.findViewById(R.id.order_details_item_ship_date);
        // Start and end of the shipping window are epoch milliseconds, formatted into the string
        // resource as Dates.
        shipDateView.setText(getString(R.string.order_details_item_ship_date, new Date(item.shippingDate), new Date(item.shippingDateEnd)));
        // Only the start decides visibility: a value of 0 or below hides the line, and the end is
        // not checked.
        shipDateView.setVisibility(item.shippingDate > 0 ? View.VISIBLE : View.GONE);

        // Each tracking number links to its tracking page, opened in the browser when tapped.
        final StringBuilder links = new StringBuilder();
        // Two trackings give links "N1, N2": the separator is added only once the builder has
        // content, and URL and number are HTML-encoded so their characters cannot break the
        // markup.
        for (ShipmentTracking tracking : item.trackingUrls) {
            links.append(links.length() > 0 ? ", " : "").append("<a href=\"").append(TextUtils.htmlEncode(tracking.trackingUrl)).append("\">")
                    .append(TextUtils.htmlEncode(tracking.trackingNumber)).append("</a>");
        }
        final TextView trackingView = (TextView) v.findViewById(R.id.order_details_item_tracking);
        // The links are put into the resource text first, then Html.fromHtml parses the whole
        // string into spans.
        trackingView.setText(Html.fromHtml(getString(R.string.order_details_tracking, links)));
        // LinkMovementMethod is what makes the parsed links respond to taps.
        trackingView.setMovementMethod(LinkMovementMethod.getInstance());
        // With no trackings the builder stays empty and the line is hidden.
        trackingView.setVisibility(links.length() > 0 ? View.VISIBLE : View.GONE);

        return v;
    }
}
