/*
 * Registers a fresh random address straight through the web service, then sends a reset for it
 * from the reset screen by the keyboard's done action rather than a button. The success dialog
 * must show while the screen stays open, and only the dialog's close button finishes the screen.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gallafen.app.R;
import com.gallafen.app.service.WebService;

import org.junit.Test;

import java.util.UUID;

/**
 * J13: a password reset sent from the keyboard shows the success dialog, and closing it closes the screen.
 */
public class ForgotPasswordActivityTest extends AccountTestCase {

    @Test
    public void resetPassword() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        WebService.getInstance().register(email, "secret1", null);
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, null);
        EditText username = (EditText) forgot.findViewById(R.id.forgot_password_username);
        username.setText(email);
        username.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(forgot.getString(R.string.forgot_password_success), messageDialogText(forgot));
        assertFalse(forgot.isFinishing());
        messageDialogView(forgot, R.id.dialog_message_close).performClick();
        waitFor(forgot::isFinishing);
    }
}
