/*
 * Checks that vouchers picked on the voucher and reward voucher screens change the cart's total.
 * choose opens a screen from a cart entry, builds it from the intent the cart started, and taps
 * the first list row. apply presses apply, waits for the screen to finish and settles the cart, so
 * the cart is read only after the change has reached it. The total starts at $46.84 for two items.
 */
package com.gallafen.app.activity;

import static com.gallafen.app.activity.CartActivityTest.openCart;
import static com.gallafen.app.activity.CartActivityTest.settle;
import static com.gallafen.app.activity.CartActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;
import com.gallafen.app.service.WebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Vouchers and reward vouchers chosen on their screens go onto the cart.
 */
public class VouchersActivityTest extends AppTestCase {

    /** Opens the list from the cart entry and taps its first voucher. */
    private static ActivityController<? extends BaseVouchersActivity> choose(CartActivity cart, int entryId, Class<? extends BaseVouchersActivity> screen) {
        cart.findViewById(entryId).performClick();
        ActivityController<? extends BaseVouchersActivity> controller = Robolectric.buildActivity(screen, shadowOf(cart).getNextStartedActivity()).setup();
        settle(controller.get());
        ListView list = controller.get().findViewById(R.id.selection_list);
        // The click selects the first voucher in the list, and idling runs what the click posts.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void apply(CartActivity cart, BaseVouchersActivity vouchers) {
        vouchers.findViewById(R.id.selection_apply).performClick();
        settle(vouchers);
        waitFor(vouchers::isFinishing);
        settle(cart);
    }

    @Test
    public void voucherAndRewardVoucherAppliedFromTheirScreensLowerTheTotal() throws Exception {
        signIn();
        WebService.getInstance().addItemToCart(1, 101101, 2, "test");
        CartActivity cart = openCart();
        // 4800 + 8 % tax - 500 store credit
        assertEquals("$46.84", text(cart, R.id.cart_summary_total));

        BaseVouchersActivity vouchers = choose(cart, R.id.cart_summary_add_voucher_holder, VouchersActivity.class).get();
        assertEquals("$10.00", text(vouchers.findViewById(R.id.selection_list), R.id.vouchers_item_value));
        apply(cart, vouchers);
        assertEquals(1, cart.<ViewGroup>findViewById(R.id.cart_summary_vouchers).getChildCount());
        // The voucher comes off before tax: (4800 - 1000) + 8 % = 4104, less 500 store credit,
        // gives 3604.
        assertEquals("$36.04", text(cart, R.id.cart_summary_total));

        // on a cart opened later an applied voucher comes checked; unchecked, it stays so when the
        // screen is recreated, and applying takes it off
        cart = openCart();
        ActivityController<? extends BaseVouchersActivity> controller = choose(cart, R.id.cart_summary_add_voucher_holder, VouchersActivity.class);
        // recreate rebuilds the activity as a configuration change would, and the unchecked state
        // left by the tap in choose must survive it.
        controller.recreate();
        vouchers = controller.get();
        settle(vouchers);
        assertEquals(R.drawable.ic_checkbox, shadowOf(((ImageView) vouchers.findViewById(R.id.vouchers_item_state))
                .getDrawable()).getCreatedFromResId());
        // Apply stays enabled so that taking the voucher off can be applied.
        assertTrue(vouchers.findViewById(R.id.selection_apply).isEnabled());
        apply(cart, vouchers);
        assertEquals(0, cart.<ViewGroup>findViewById(R.id.cart_summary_vouchers).getChildCount());

        vouchers = choose(cart, R.id.cart_summary_add_reward_voucher_holder, RewardVouchersActivity.class).get();
        assertEquals("$5.00", text(vouchers.findViewById(R.id.selection_list), R.id.vouchers_item_value));
        apply(cart, vouchers);
        assertEquals(1, cart.<ViewGroup>findViewById(R.id.cart_summary_reward_vouchers).getChildCount());
        // The earlier voucher is off: (4800 - 500) + 8 % = 4644, less 500 store credit, gives
        // 4144.
        assertEquals("$41.44", text(cart, R.id.cart_summary_total));
    }
}
