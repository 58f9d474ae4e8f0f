/*
 * Joins through a helper that launches the join screen, enters the given address with a fixed
 * password and taps sign-up. The e-mail test joins with a fresh address and checks the session
 * user. It then logs out and joins again with the same address, expecting a dialog that names the
 * address, the screen still open and nobody signed in. The Facebook test taps that button and
 * checks the token prefix.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.task.LogOutLoader;

import org.junit.Test;

import java.util.UUID;

/**
 * J12: join by e-mail and password (an address already taken is refused), and by Facebook.
 */
public class JoinActivityTest extends AccountTestCase {

    private JoinActivity join(String email) {
        JoinActivity join = launch(JoinActivity.class, null);
        ((EditText) join.findViewById(R.id.join_email)).setText(email);
        ((EditText) join.findViewById(R.id.join_password)).setText("secret1");
        join.findViewById(R.id.join_signup).performClick();
        return join;
    }

    @Test
    public void joinByEmailThenTheSameAddressIsRefused() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        JoinActivity first = join(email);
        waitFor(first::isFinishing);
        assertEquals(email, App.getSession().getUser().email);
        // Logging out first means the refusal checks below cannot pass on a session left over from
        // the first join.
        load(new LogOutLoader(App.getInstance(), null));

        JoinActivity second = join(email);
        assertTrue(messageDialogText(second).contains(email));
        assertFalse(second.isFinishing());
        assertFalse(App.getSession().isUserLogged());
    }

    @Test
    public void joinByFacebook() {
        JoinActivity join = launch(JoinActivity.class, null);
        join.findViewById(R.id.join_signup_facebook).performClick();
        waitFor(join::isFinishing);
        assertTrue(App.getSession().getUser().facebookAuthToken.startsWith("fb-"));
    }
}
