/*
 * Signs a new user in, opens the account screen from the main screen's account block and checks it
 * against the shop server: the title, the store credit shown in the menu, the screen each entry
 * starts, and sign-out. Both screens come from launch, so they stay alive until the base class
 * destroys them. That is what lets the main screen be checked after the account screen finishes.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.User;
import com.gallafen.app.service.PropertiesService;

import org.junit.Test;

/**
 * J14: the drawer's account block opens the account screen; it shows the store credit, opens each
 * entry, and signing out closes it and brings back the drawer's guest block.
 */
public class AccountActivityTest extends AccountTestCase {

    @Test
    public void accountEntriesCreditAndSignOut() throws Exception {
        User user = signIn();
        MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> main.findViewById(R.id.main_account).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_account).performClick();
        AccountActivity account = launch(AccountActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(account.getSupportActionBar().getTitle().toString().contains(user.firstName));

        // The credit view sits in the options menu, so it exists only once the menu is built; a
        // new user is expected to hold $5.00.
        waitFor(() -> account.findViewById(R.id.menu_credits) != null);
        assertEquals("$5.00", ((TextView) account.findViewById(R.id.menu_credits)).getText().toString());

        int[] entries = {R.id.account_item_orders, R.id.account_item_payment, R.id.account_item_shipping, R.id.account_item_ideelist,
                R.id.account_item_favorites};
        Class<?>[] screens = {OrdersActivity.class, BillingAddressesActivity.class, ShippingAddressesActivity.class, IdeelistActivity.class,
                FavoritesActivity.class};
        // entries and screens are matched by index; each click is checked only by the class of the
        // intent it started, and none of these screens is launched.
        for (int i = 0; i < entries.length; i++) {
            account.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }

        account.findViewById(R.id.account_logout).performClick();
        // Sign-out ends asynchronously; afterwards the session token must be gone and the
        // still-live main screen back to its guest block.
        waitFor(account::isFinishing);
        assertNull(PropertiesService.getInstance().getSessionToken());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_account).getVisibility());
    }
}
