/*
 * Asks the web service to start a password reset for the email in its arguments. The result type
 * is Void, so success shows only as the loader finishing without an error.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.service.WebService;

public class ForgotPasswordLoader extends WebServiceTaskLoader<Void> {
    private static final String PARAM_EMAIL = "email";

    public static Bundle createArguments(String email) {
        Bundle arguments = new Bundle(1);
        arguments.putString(PARAM_EMAIL, email);
        return arguments;
    }

    public ForgotPasswordLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Void onRequest(Bundle arguments) throws Exception {
        WebService.getInstance().forgotPassword(
            arguments.getString(PARAM_EMAIL)
        );
        // Null is the only value a Void result can hold.
        return null;
    }
}
