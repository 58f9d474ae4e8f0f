/*
 * Covers three sign-in routes on the login screen, using a helper that fills the username and
 * password and taps sign-in. Accounts are registered straight through the web service under random
 * addresses. The password test walks the form's checks in order: empty username, malformed
 * address, then a wrong password, and finally the right password, which must finish the screen.
 * The guest test starts on a product screen whose add-to-cart sends a guest to login. After
 * signing in, the resumed product screen must land the item in the session order.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.LineItem;
import com.gallafen.app.service.WebService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

/**
 * J11: sign in by password (after the form's checks), by Facebook, and as a guest adding to the cart.
 */
public class LoginActivityTest extends AccountTestCase {

    private static String register() throws Exception {
        // A random address per call keeps each registration from meeting an account already on the
        // server.
        String email = UUID.randomUUID() + "@example.com";
        WebService.getInstance().register(email, "secret1", null);
        return email;
    }

    private static void signInWith(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_signin).performClick();
    }

    @Test
    public void signInByPasswordAfterTheFormChecks() throws Exception {
        String email = register();
        LoginActivity login = launch(LoginActivity.class, null);
        EditText username = (EditText) login.findViewById(R.id.login_username);

        signInWith(login, "", "secret1");
        // An empty username and a malformed address are reported as errors on the username field,
        // unlike the wrong password below, which brings up the failure dialog.
        assertEquals(login.getString(R.string.login_username_empty), username.getError().toString());
        signInWith(login, "ann@", "secret1");
        assertEquals(login.getString(R.string.login_email_incorrect), username.getError().toString());

        signInWith(login, email, "wrong12");
        assertEquals(login.getString(R.string.login_failed), messageDialogView(login, R.id.dialog_message_title).getText().toString());
        // After the refused password no user is in the session, so the later success comes from
        // the right password alone.
        assertFalse(App.getSession().isUserLogged());

        signInWith(login, email, "secret1");
        waitFor(login::isFinishing);
        assertEquals(email, App.getSession().getUser().email);
    }

    @Test
    public void signInByFacebook() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.login_signin_facebook).performClick();
        waitFor(login::isFinishing);
        assertTrue(App.getSession().getUser().facebookAuthToken.startsWith("fb-"));
    }

    @Test
    public void guestAddingToCartSignsInAndTheItemLands() throws Exception {
        String email = register();
        // The product screen reads the product and event ids from these named extras; product 101
        // is what the final check expects in the order.
        Intent intent = new Intent(App.getInstance(), ProductActivity.class).putExtra("paramProductId", 101).putExtra("paramEventId", 1);
        ActivityController<ProductActivity> product = start(ProductActivity.class, intent);
        waitFor(() -> product.get().findViewById(R.id.product_add_to_cart).isShown());
        product.get().findViewById(R.id.product_add_to_cart).performClick();

        Intent next = shadowOf(product.get()).getNextStartedActivity();
        // A guest's add-to-cart must start the login screen rather than adding anything.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The product screen is paused and stopped as it would be behind login, and it is passed
        // the same intent it started.
        product.pause().stop();
        LoginActivity login = launch(LoginActivity.class, next);
        signInWith(login, email, "secret1");
        waitFor(login::isFinishing);

        // Bringing the product screen back to the front is when the held add-to-cart is expected
        // to go through.
        product.restart().resume();
        // The order is polled until it has exactly one line item, which must hold one unit of
        // product 101.
        waitFor(() -> App.getSession().getOrder() != null && App.getSession().getOrder().lineItems.length == 1);
        LineItem item = App.getSession().getOrder().lineItems[0];
        assertEquals(1, item.qty);
        assertEquals(101, item.color.productId);
    }
}
