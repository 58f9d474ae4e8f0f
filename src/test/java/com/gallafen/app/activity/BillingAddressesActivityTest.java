/*
 * Drives the card list and card form screens against the shop server, with the user's cart and
 * shipping address created beforehand through the app's own client and loaders. The list is
 * started from the cart and the form from the list's started-for-result intent. Each form's result
 * is handed back by hand through save, since the screens are built one by one and only the test
 * passes results between them. The second test checks that what was typed in the form survives an
 * activity recreate.
 */
package com.gallafen.app.activity;

import static com.gallafen.app.activity.CartActivityTest.click;
import static com.gallafen.app.activity.CartActivityTest.openCart;
import static com.gallafen.app.activity.CartActivityTest.settle;
import static com.gallafen.app.activity.CartActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.gallafen.app.App;
import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.service.WebService;
import com.gallafen.app.task.ShippingInfoSaveLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/**
 * Payment cards: added (mask and type follow the number, the CVV length is checked), chosen for
 * the cart, their address edited, removed.
 */
public class BillingAddressesActivityTest extends AppTestCase {

    /**
     * Setting the whole text at once fires the field's text watchers the way a paste or autofill
     * would, not key by key.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Saves the card form and hands its result back to the list. */
    private static void save(BillingAddressesActivity cards, Intent intent, EditBillingAddressActivity form) {
        // click needs exactly one view reading Save; settle then waits for the form's save loader
        // and the preloader before the form is expected to be finishing.
        click(form.getWindow().getDecorView(), "Save");
        settle(form);
        assertTrue(form.isFinishing());
        // The list receives the form's result code and intent as if answering its own request; the
        // idle lets the list redraw before its rows are read.
        shadowOf(cards).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardAddedChosenItsAddressEditedAndRemoved() throws Exception {
        signIn();
        WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        // A default shipping address saved through the loader is what the new card's billing
        // address falls back to, and what the list row later shows as 1 Main St.
        load(new ShippingInfoSaveLoader(App.getInstance(), ShippingInfoSaveLoader.createArguments(
                new ShippingInfo(0, "Ann", "Lee", "1 Main St", null, "Boston", "MA", "02110", "6175550100", true))));
        CartActivity cart = openCart();
        cart.findViewById(R.id.cart_payment_info_add).performClick();
        BillingAddressesActivity cards = Robolectric.buildActivity(BillingAddressesActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // Opened from the cart, the list is in choosing mode, with this title.
        assertEquals("Choose a card", cards.getTitle().toString());
        ListView list = cards.findViewById(R.id.selection_list);

        cards.findViewById(R.id.menu_billing_addresses_add).performClick();
        Intent intent = shadowOf(cards).getNextStartedActivityForResult().intent;
        EditBillingAddressActivity form = Robolectric.buildActivity(EditBillingAddressActivity.class, intent).setup().get();
        View v = form.getWindow().getDecorView();
        EditText number = v.findViewById(R.id.edit_new_billing_address_card_number);
        click(v, "Save");
        // Saving an empty form marks the number field with the empty-number message.
        assertEquals(form.getString(R.string.edit_billing_address_validation_empty), number.getError());
        // the whole number at once (autofill), while the field's mask rewrites it: the error goes
        type(v, R.id.edit_new_billing_address_card_number, "4111111111111111");
        assertEquals(null, number.getError());
        assertEquals("4111 1111 1111 1111", text(v, R.id.edit_new_billing_address_card_number));
        // The type icons show the match by alpha: 0.4 for a type that does not fit the number, 1
        // for the one that does.
        assertEquals(0.4f, v.findViewById(R.id.edit_new_billing_address_card_american_express).getAlpha(), 0.01);
        type(v, R.id.edit_new_billing_address_card_number, "378282246310005");
        // After the 15-digit number the test lets 100 ms of looper time pass before reading the
        // reformatted text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A 15-digit number is grouped 4-6-5, against 4-4-4-4 for the 16-digit one above.
        assertEquals("3782 822463 10005", text(v, R.id.edit_new_billing_address_card_number));
        assertEquals(1f, v.findViewById(R.id.edit_new_billing_address_card_american_express).getAlpha(), 0.01);
        assertEquals(0.4f, v.findViewById(R.id.edit_new_billing_address_card_visa).getAlpha(), 0.01);

        ((Spinner) v.findViewById(R.id.edit_new_billing_address_card_expiration_month)).setSelection(12);
        ((Spinner) v.findViewById(R.id.edit_new_billing_address_card_expiration_year)).setSelection(5);
        // the billing address defaults to the shipping address
        assertEquals(View.GONE, v.findViewById(R.id.edit_new_billing_address_info).getVisibility());
        type(v, R.id.edit_new_billing_address_card_cvv, "123");
        click(v, "Save");
        // A three-digit CVV is refused for this number and four digits pass, so the expected
        // length follows the card type.
        assertEquals(form.getString(R.string.edit_billing_address_cvv_invalid),
                ((EditText) v.findViewById(R.id.edit_new_billing_address_card_cvv)).getError());
        type(v, R.id.edit_new_billing_address_card_cvv, "1234");
        save(cards, intent, form);
        // The row shows the last four digits, 0005 of 378282246310005, and the shipping street as
        // its address.
        assertEquals("Card ending in 0005", text(list.getChildAt(0), R.id.billing_addresses_item_card));
        assertEquals("1 Main St", text(list.getChildAt(0), R.id.billing_addresses_item_address1));
        // getCreatedFromResId tells which drawable resource the icon was loaded from, here the one
        // for the matching card type.
        assertEquals(R.drawable.ic_card_type_amex, shadowOf(((ImageView) list.getChildAt(0)
                .findViewById(R.id.billing_addresses_item_card_type)).getDrawable()).getCreatedFromResId());

        // Applying returns the chosen card to the cart, which shows it once its own loaders
        // settle.
        cards.findViewById(R.id.selection_apply).performClick();
        settle(cards);
        assertTrue(cards.isFinishing());
        settle(cart);
        assertEquals("Card ending in 0005", text(cart, R.id.cart_payment_info));

        cart.findViewById(R.id.cart_payment_info_edit).performClick();
        cards = Robolectric.buildActivity(BillingAddressesActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        list = cards.findViewById(R.id.selection_list);
        // Editing a saved card opens the form in its exist layout, where the number is shown only
        // as its last four digits.
        list.getChildAt(0).findViewById(R.id.billing_addresses_item_edit).performClick();
        intent = shadowOf(cards).getNextStartedActivityForResult().intent;
        form = Robolectric.buildActivity(EditBillingAddressActivity.class, intent).setup().get();
        v = form.getWindow().getDecorView();
        assertEquals("Card ending in 0005", text(v, R.id.edit_exist_billing_address_card_number));
        // a new address instead of the shipping one
        ((Spinner) v.findViewById(R.id.edit_exist_billing_address_list)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.edit_exist_billing_address_info).getVisibility());
        type(v, R.id.edit_exist_billing_address_first_name, "Ann");
        type(v, R.id.edit_exist_billing_address_last_name, "Lee");
        type(v, R.id.edit_exist_billing_address_address1, "2 Main St");
        type(v, R.id.edit_exist_billing_address_city, "Boston");
        type(v, R.id.edit_exist_billing_address_zip, "02110");
        ((Spinner) v.findViewById(R.id.edit_exist_billing_address_state)).setSelection(
                Arrays.asList(form.getResources().getStringArray(R.array.states_codes)).indexOf("MA") + 1);
        save(cards, intent, form);
        // The same list view is reused, and its first row now carries the new street.
        assertEquals("2 Main St", text(list.getChildAt(0), R.id.billing_addresses_item_address1));

        list.getChildAt(0).findViewById(R.id.billing_addresses_item_remove).performClick();
        settle(cards);
        // Removing the only card leaves the list empty once the remove call settles.
        assertEquals(0, list.getCount());
    }

    @Test
    public void aNewCardKeepsItsNumberAndTypedAddressWhenTheFormIsRecreated() throws Exception {
        signIn();
        load(new ShippingInfoSaveLoader(App.getInstance(), ShippingInfoSaveLoader.createArguments(
                new ShippingInfo(0, "Ann", "Lee", "1 Main St", null, "Boston", "MA", "02110", "6175550100", true))));
        // Built with no intent, the form opens for a new card.
        ActivityController<EditBillingAddressActivity> controller = Robolectric.buildActivity(EditBillingAddressActivity.class).setup();
        View v = controller.get().getWindow().getDecorView();
        type(v, R.id.edit_new_billing_address_card_number, "4111111111111111");
        // a new address instead of the shipping one
        ((Spinner) v.findViewById(R.id.edit_new_billing_address_list)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        type(v, R.id.edit_new_billing_address_first_name, "Bea");
        type(v, R.id.edit_new_billing_address_city, "Salem");
        int ma = Arrays.asList(controller.get().getResources().getStringArray(R.array.states_codes)).indexOf("MA") + 1;
        ((Spinner) v.findViewById(R.id.edit_new_billing_address_state)).setSelection(ma);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds a new one from its saved state, so the fields
        // below must come back from that state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The old decor view belongs to the destroyed instance, so it is fetched again.
        v = controller.get().getWindow().getDecorView();
        assertEquals("4111 1111 1111 1111", text(v, R.id.edit_new_billing_address_card_number));
        assertEquals(View.VISIBLE, v.findViewById(R.id.edit_new_billing_address_info).getVisibility());
        assertEquals("Bea", text(v, R.id.edit_new_billing_address_first_name));
        assertEquals("Salem", text(v, R.id.edit_new_billing_address_city));
        assertEquals(ma, ((Spinner) v.findViewById(R.id.edit_new_billing_address_state)).getSelectedItemPosition());
    }
}
