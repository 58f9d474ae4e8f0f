/*
 * Tests the cart screen against the shop server. Each test signs a new user in, fills the cart
 * through the app's web client, opens CartActivity with openCart, then clicks, selects or delivers
 * results on it. settle is called after every change so the screen's loaders finish before texts
 * are read. The asserted prices follow one rule across tests: subtotal plus 8 % tax, plus
 * shipping, minus the $5.00 store credit. The static helpers are shared with the other screen
 * tests in this package.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.LineItem;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.domain.ShippingOption;
import com.gallafen.app.domain.User;
import com.gallafen.app.service.WebService;
import com.gallafen.app.task.BillingInfoSaveLoader;
import com.gallafen.app.task.ShippingInfoSaveLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The cart screen against the shop server stand-in: its lines, totals and the changes made on it.
 */
public class CartActivityTest extends AppTestCase {

    /** Lets the screen's loaders finish and its preloader go. */
    static void settle(FragmentActivity activity) {
        // Waiting on both the loader manager and the preloader's visibility means the screen has
        // fetched and redrawn before anything is asserted; past waitFor's 10 s the test fails.
        waitFor(() -> !activity.getSupportLoaderManager().hasRunningLoaders()
                && activity.findViewById(R.id.preloader).getVisibility() == View.GONE);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(FragmentActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Clicks the view under root whose text reads so. */
    static void click(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the label, ignoring case, so the list
        // is narrowed to exact matches and exactly one must remain, or the assertion fails naming
        // the label.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !label.equals(((TextView) v).getText().toString()));
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    static View dialog(FragmentActivity activity, String tag) {
        // Waits until the fragment with this tag is added, then returns the root of its dialog's
        // window for findViewById.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** The expired row of a line. */
    static View expiredRow(CartActivity cart, int lineId) {
        // Rows in the expired list tag an inner view with the line id itself (an Integer), unlike
        // the Item-prefixed string tags of the active list, so the row is that view's parent.
        return (View) cart.findViewById(R.id.cart_expired_items).findViewWithTag(lineId).getParent();
    }

    static CartActivity openCart() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle(cart);
        return cart;
    }

    @Test
    public void showsLinesAndTotalsAndChangesQuantityAndRemoves() throws Exception {
        signIn();
        WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        Order order = WebService.getInstance().addItemToCart(1, 102201, 1, "test");
        CartActivity cart = openCart();

        // order is the server's answer to the second add and holds both lines; active rows are
        // tagged Item plus the line id.
        View first = cart.findViewById(R.id.cart_items).findViewWithTag("Item" + order.lineItems[0].id);
        assertTrue(text(first, R.id.cart_item_title).startsWith("Wrap Front Top"));
        assertEquals("$24.00", text(first, R.id.cart_item_price));
        // 4200 + 8 % tax - 500 store credit
        assertEquals("$42.00", text(cart, R.id.cart_summary_subtotal));
        // 40.36 is 42.00 × 1.08 = 45.36, less the 5.00 credit.
        assertEquals("$40.36", text(cart, R.id.cart_summary_total));
        assertEquals(View.GONE, cart.findViewById(R.id.cart_expired_items_holder).getVisibility());

        ((Spinner) first.findViewById(R.id.cart_item_quantity)).setSelection(2);
        // Spinner position 2 is quantity 3; waiting on the session order shows the change reached
        // the server, and 3 × 24.00 + 18.00 gives 90.00.
        waitFor(() -> App.getSession().getOrder().lineItems[0].qty == 3);
        settle(cart);
        assertEquals("$90.00", text(cart, R.id.cart_summary_subtotal));

        cart.findViewById(R.id.cart_items).findViewWithTag("Item" + order.lineItems[1].id)
                .findViewById(R.id.cart_item_remove).performClick();
        settle(cart);
        assertEquals("$72.00", text(cart, R.id.cart_summary_subtotal));
        // Removing the second line leaves 3 × 24.00 = 72.00 and one line in the session order.
        assertEquals(1, App.getSession().getOrder().lineItems.length);
    }

    @Test
    public void refusedQuantityShowsTheServersMessageAndPutsTheQuantityBack() throws Exception {
        signIn();
        WebService.getInstance().addItemToCart(1, 102102, 1, "test");
        CartActivity cart = openCart();
        Spinner quantity = cart.findViewById(R.id.cart_item_quantity);

        // Position 1 asks for quantity 2, which the server refuses for this sku; once the message
        // is closed the spinner is back at position 0 and the subtotal unchanged.
        quantity.setSelection(1);
        settle(cart);
        View message = dialog(cart, "message");
        assertEquals("Only 1 of this item are available.", text(message, R.id.dialog_message_message));
        message.findViewById(R.id.dialog_message_close).performClick();
        assertEquals(0, quantity.getSelectedItemPosition());
        assertEquals("$18.00", text(cart, R.id.cart_summary_subtotal));
    }

    @Test
    public void expiredLineIsAddedAgainAndASoldOutOneOffersRemoveOrWaitList() throws Exception {
        User first = signIn();
        // With a 0 s hold the two lines added next expire at once; 900 s restores a normal hold
        // for the other shopper's add.
        server.setCartHoldSeconds(0);
        WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        WebService.getInstance().addItemToCart(1, 102102, 1, "test");
        server.setCartHoldSeconds(900);
        // another shopper now holds the last unit of sku 102102
        signIn();
        WebService.getInstance().addItemToCart(1, 102102, 1, "test");
        // Switching the session back to the first user makes the cart open on that user's expired
        // lines.
        App.getSession().setUser(first);
        CartActivity cart = openCart();
        Order order = App.getSession().getOrder();
        ViewGroup expired = cart.findViewById(R.id.cart_expired_items);
        // two rows and a divider
        assertEquals(3, expired.getChildCount());

        // Adding the first expired line again brings its 24.00 back to the subtotal and leaves one
        // expired row with no divider.
        expiredRow(cart, order.lineItems[0].id).findViewById(R.id.cart_item_add).performClick();
        settle(cart);
        assertEquals("$24.00", text(cart, R.id.cart_summary_subtotal));
        assertEquals(1, expired.getChildCount());

        int soldOut = order.lineItems[1].id;
        expiredRow(cart, soldOut).findViewById(R.id.cart_item_add).performClick();
        // Choosing the wait list must not raise the retry dialog, and the line stays expired so it
        // can be clicked again.
        dialog(cart, "soldOut").findViewById(R.id.dialog_sold_out_waitlist).performClick();
        settle(cart);
        assertNull(cart.getSupportFragmentManager().findFragmentByTag("retry"));
        expiredRow(cart, soldOut).findViewById(R.id.cart_item_add).performClick();
        // Removing the sold-out line leaves one line and hides the expired section.
        dialog(cart, "soldOut").findViewById(R.id.dialog_sold_out_remove).performClick();
        settle(cart);
        assertEquals(1, App.getSession().getOrder().lineItems.length);
        assertEquals(View.GONE, cart.findViewById(R.id.cart_expired_items_holder).getVisibility());
    }

    @Test
    public void shippingOptionChosenOnItsScreenReachesTheLineAndTheTotal() throws Exception {
        signIn();
        WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        CartActivity cart = openCart();
        // 20.92 is 24.00 × 1.08 = 25.92 less the 5.00 credit, with free shipping.
        assertEquals("$20.92", text(cart, R.id.cart_summary_total));

        cart.findViewById(R.id.cart_item_header_edit).performClick();
        Intent intent = shadowOf(cart).getNextStartedActivityForResult().intent;
        ShippingOptionsActivity options = Robolectric.buildActivity(ShippingOptionsActivity.class, intent).setup().get();
        ListView list = options.findViewById(R.id.shipping_options_list);
        assertEquals("Free", text(list.getChildAt(0), R.id.shipping_options_list_item_price));
        assertEquals(R.drawable.ic_radio_checked, shadowOf(((ImageView) list.getChildAt(0)
                .findViewById(R.id.shipping_options_list_item_state)).getDrawable()).getCreatedFromResId());
        assertEquals("Expedited", text(list.getChildAt(1), R.id.shipping_options_list_item_name));
        assertEquals("$14.95", text(list.getChildAt(1), R.id.shipping_options_list_item_price));
        // Clicking row 1 selects Expedited before Apply; the options screen ends with RESULT_OK
        // and an intent the cart then receives by hand.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(options.getWindow().getDecorView(), "Apply");
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());

        shadowOf(cart).receiveResult(intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        settle(cart);
        assertEquals("expedited", App.getSession().getOrder().lineItems[0].selectedShippingOption);
        assertTrue(text(cart, R.id.cart_item_header_speed).startsWith("Expedited"));
        assertEquals("$14.95", text(cart, R.id.cart_summary_shipping));
        // Shipping is added after tax: 20.92 + 14.95 = 35.87.
        assertEquals("$35.87", text(cart, R.id.cart_summary_total));
    }

    @Test
    public void aLineWithNoShippingOptionShowsShippingUnavailable() throws Exception {
        signIn();
        Order order = WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        CartActivity cart = openCart();
        // the shop has no shipping option for the line
        LineItem l = order.lineItems[0];
        // The line is rebuilt with one field set to null and an empty ShippingOption array, then
        // set on the session; the idle lets the cart redraw from the changed order.
        order.lineItems[0] = new LineItem(l.id, l.qty, l.waitlisted, l.expired, l.unitPrice, l.totalPrice, l.event, l.offer, l.color,
                l.sku, l.status, l.shippingDate, l.shippingDateEnd, null, l.trackingUrls, l.returnInfo, new ShippingOption[0]);
        App.getSession().setOrder(order);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cart.getString(R.string.cart_item_shipping_options_unavailable), text(cart, R.id.cart_item_header_speed));
        // With no option, the edit control is hidden as well.
        assertEquals(View.GONE, cart.findViewById(R.id.cart_item_header_edit).getVisibility());
    }

    @Test
    public void badPromoCodeShowsTheServersMessageThenAGoodOneAppliesAndIsRemoved() throws Exception {
        signIn();
        WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        CartActivity cart = openCart();

        click(cart.getWindow().getDecorView(), "Add promo code");
        View promo = dialog(cart, "addPromo");
        ((TextView) promo.findViewById(R.id.dialog_promo_code)).setText("NOPE");
        promo.findViewById(R.id.dialog_promo_apply).performClick();
        // A refused code keeps the promo dialog open with the typed code and the server's message.
        settle(cart);
        promo = dialog(cart, "addPromo");
        assertEquals("NOPE", text(promo, R.id.dialog_promo_code));
        assertEquals("The promo code NOPE is not valid.", text(promo, R.id.dialog_promo_error));

        ((TextView) promo.findViewById(R.id.dialog_promo_code)).setText("WELCOME10");
        promo.findViewById(R.id.dialog_promo_apply).performClick();
        settle(cart);
        assertEquals("Promo code WELCOME10 applied", text(cart, R.id.cart_promo_code));
        // The discount is 10 % of the 24.00 line, shown in parentheses.
        assertEquals("($2.40)", text(cart, R.id.cart_summary_coupon_discount));

        cart.findViewById(R.id.cart_promo_code_remove).performClick();
        settle(cart);
        assertEquals(View.GONE, cart.findViewById(R.id.cart_promo_code_holder).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.cart_summary_coupon_discount_holder).getVisibility());
        // Once the code is removed, the total returns to 20.92.
        assertEquals("$20.92", text(cart, R.id.cart_summary_total));
    }

    @Test
    public void checkoutPlacesTheOrderAndTheMainScreenLeadsToIt() throws Exception {
        signIn();
        WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        // Address and card are saved through their loaders before the cart opens, so the cart
        // starts with the card ending 1111 chosen.
        load(new ShippingInfoSaveLoader(App.getInstance(), ShippingInfoSaveLoader.createArguments(
                new ShippingInfo(0, "Ann", "Lee", "1 Main St", null, "Boston", "MA", "02110", "6175550100", true))));
        load(new BillingInfoSaveLoader(App.getInstance(), BillingInfoSaveLoader.createArguments(new BillingInfo(0, null, null,
                "Ann", "Lee", "4111111111111111", "visa", "12/2030", "1 Main St", null, "Boston", "MA", "02110", null, "123", true))));
        CartActivity cart = openCart();
        assertEquals("Card ending in 1111", text(cart, R.id.cart_payment_info));

        cart.findViewById(R.id.cart_place_order).performClick();
        waitFor(cart::isFinishing);
        // The placed order is the new user's only order, so index 0 gives its id for the
        // confirmation number.
        int orderId = WebService.getInstance().getOrders()[0].id;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        assertEquals("#" + orderId, text(main, R.id.main_order_confirmation_num));

        // click is scoped to the confirmation block so only its manage label is matched.
        click(main.findViewById(R.id.main_order_confirmation), main.getString(R.string.main_order_confirmation_manage));
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(orders);
        assertEquals(1, orders.<ListView>findViewById(R.id.orders_list).getCount());
    }

    @Test
    public void countdownThenWarningTwoMinutesBeforeThenExpiredCartCannotBeOrdered() throws Exception {
        signIn();
        // A 140 s hold puts the countdown between 2:00 and 2:29 by the regex; after 20 s of looper
        // time 120 s are left, when the two-minute warning is due.
        server.setCartHoldSeconds(140);
        WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        CartActivity cart = openCart();
        TextView countdown = cart.findViewById(R.id.menu_cart_expiration);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("2:[0-2]\\d"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("Your cart expires in 2 minutes. Check out soon to keep your items.",
                text(dialog(cart, "expire"), R.id.dialog_expire_message));

        // the hold ends on the server; the screen reloads the cart when its own time is up
        server.setCartHoldSeconds(0);
        // Adding under a 0 s hold is what brings the server's hold to its end; the 140 s idle then
        // runs past the screen's remaining 120 s.
        WebService.getInstance().addItemToCart(1, 102201, 1, "test");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(140));
        settle(cart);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_expired).getVisibility());
        assertFalse(cart.findViewById(R.id.cart_place_order).isEnabled());
        // Both lines are now in the expired list, three children as before, and none is active, so
        // ordering is disabled and the countdown hidden.
        assertEquals(3, cart.<ViewGroup>findViewById(R.id.cart_expired_items).getChildCount());
        assertEquals(0, cart.<ViewGroup>findViewById(R.id.cart_items).getChildCount());
        assertEquals(View.GONE, cart.findViewById(R.id.menu_cart_expiration).getVisibility());
    }
}
