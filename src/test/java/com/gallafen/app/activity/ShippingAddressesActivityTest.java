/*
 * Walks the shipping address screens for a signed-in user who has one item in the cart. The
 * address list is opened from the cart. The edit form is opened for a result, built from that
 * intent, and its result code and data are passed back to the list with receiveResult, then the
 * main looper is idled. Applying the list sends the chosen address back to the cart, and reopening
 * the list allows the address to be removed. The second test opens the form with an address id the
 * session does not hold.
 */
package com.gallafen.app.activity;

import static com.gallafen.app.activity.CartActivityTest.openCart;
import static com.gallafen.app.activity.CartActivityTest.settle;
import static com.gallafen.app.activity.CartActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;
import com.gallafen.app.service.WebService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * Shipping addresses: added (the form checks the ZIP), edited, chosen for the cart, removed.
 */
public class ShippingAddressesActivityTest extends AppTestCase {

    @Test
    public void addressAddedEditedChosenForTheCartAndRemoved() throws Exception {
        signIn();
        // The item is added through the web service so the cart screen has an order that needs an
        // address.
        WebService.getInstance().addItemToCart(1, 101101, 1, "test");
        CartActivity cart = openCart();
        cart.findViewById(R.id.cart_shipping_address_add).performClick();
        ShippingAddressesActivity addresses = Robolectric.buildActivity(ShippingAddressesActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        ListView list = addresses.findViewById(R.id.selection_list);
        // With no saved addresses, the list shows its empty view.
        assertEquals(View.VISIBLE, addresses.findViewById(R.id.selection_empty).getVisibility());

        addresses.findViewById(R.id.menu_shipping_addresses_add).performClick();
        // The intent is kept so the form's result can be handed back with the same request.
        Intent intent = shadowOf(addresses).getNextStartedActivityForResult().intent;
        EditShippingAddressActivity form = Robolectric.buildActivity(EditShippingAddressActivity.class, intent).setup().get();
        // Fields and ids pair by index. The ZIP 021 is short, and the first Save is expected to
        // flag it.
        String[] fields = {"Ann", "Lee", "1 Main St", "Boston", "021", "6175550100"};
        int[] ids = {R.id.edit_shipping_address_first_name, R.id.edit_shipping_address_last_name, R.id.edit_shipping_address_address1,
                R.id.edit_shipping_address_city, R.id.edit_shipping_address_zip, R.id.edit_shipping_address_phone};
        for (int i = 0; i < ids.length; i++) {
            form.<EditText>findViewById(ids[i]).setText(fields[i]);
        }
        // The spinner position is the code's index in states_codes plus one, one row ahead of the
        // code list.
        form.<Spinner>findViewById(R.id.edit_shipping_address_state).setSelection(
                Arrays.asList(form.getResources().getStringArray(R.array.states_codes)).indexOf("MA") + 1);
        CartActivityTest.click(form.getWindow().getDecorView(), "Save");
        // The form's ZIP error uses the billing address ZIP string.
        assertEquals(form.getString(R.string.edit_new_billing_address_zip), form.<EditText>findViewById(R.id.edit_shipping_address_zip).getError());
        form.<EditText>findViewById(R.id.edit_shipping_address_zip).setText("02110");
        assertNull(form.<EditText>findViewById(R.id.edit_shipping_address_zip).getError());
        CartActivityTest.click(form.getWindow().getDecorView(), "Save");
        settle(form);
        // receiveResult hands the form's result to the list, and idling runs what the list posts
        // on receiving it.
        shadowOf(addresses).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 Main St", text(list.getChildAt(0), R.id.shipping_addresses_item_address1));

        list.getChildAt(0).findViewById(R.id.shipping_addresses_item_edit).performClick();
        intent = shadowOf(addresses).getNextStartedActivityForResult().intent;
        form = Robolectric.buildActivity(EditShippingAddressActivity.class, intent).setup().get();
        // Editing opens the form filled from the saved address.
        assertEquals("Boston", text(form.getWindow().getDecorView(), R.id.edit_shipping_address_city));
        form.<EditText>findViewById(R.id.edit_shipping_address_address1).setText("2 Main St");
        CartActivityTest.click(form.getWindow().getDecorView(), "Save");
        settle(form);
        shadowOf(addresses).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Main St", text(list.getChildAt(0), R.id.shipping_addresses_item_address1));

        // Applying finishes the list, and the cart then shows the chosen address as street, city
        // and state.
        addresses.findViewById(R.id.selection_apply).performClick();
        settle(addresses);
        assertTrue(addresses.isFinishing());
        settle(cart);
        assertEquals("2 Main St, Boston, MA", text(cart, R.id.cart_shipping_address));

        cart.findViewById(R.id.cart_shipping_address_edit).performClick();
        addresses = Robolectric.buildActivity(ShippingAddressesActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        list = addresses.findViewById(R.id.selection_list);
        list.getChildAt(0).findViewById(R.id.shipping_addresses_item_remove).performClick();
        settle(addresses);
        // Removing the only address empties the list.
        assertEquals(0, list.getCount());
    }

    @Test
    public void anAddressTheSessionNoLongerHoldsOpensAnEmptyAddForm() throws Exception {
        signIn();
        EditShippingAddressActivity form = Robolectric.buildActivity(EditShippingAddressActivity.class,
                new Intent().putExtra(EditShippingAddressActivity.PARAM_EDIT_ADDRESS_ID, 999)).setup().get();
        // The form falls back to the add title and blank fields for an id the session does not
        // hold.
        assertEquals(form.getString(R.string.edit_shipping_address_title_add), form.getSupportActionBar().getTitle().toString());
        assertEquals("", text(form.getWindow().getDecorView(), R.id.edit_shipping_address_city));
    }
}
