/*
 * Registers a new account with either an email and password or a Facebook token. It then reports
 * the registration to the Nanigans event manager, to the tracker from App.getKochavaTracker and to
 * Google Analytics. Through UserWebServiceTaskLoader, the new user is stored in the session and
 * given a cart if none came back.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.gallafen.app.App;
import com.gallafen.app.domain.User;
import com.gallafen.app.service.WebService;
import com.nanigans.android.sdk.NanigansEventManager;

public class SignUpLoader extends UserWebServiceTaskLoader {
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_FACEBOOK_TOKEN = "facebookToken";

    public static Bundle createArguments(String email, String password) {
        Bundle arguments = new Bundle(2);
        arguments.putString(PARAM_EMAIL, email);
        arguments.putString(PARAM_PASSWORD, password);
        return arguments;
    }

    /**
     * In this token-only form, email and password read back as null. The non-null token selects
     * the analytics action "Join - Facebook".
     */
    public static Bundle createArguments(String facebookToken) {
        Bundle arguments = new Bundle(1);
        arguments.putString(PARAM_FACEBOOK_TOKEN, facebookToken);
        return arguments;
    }

    public SignUpLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected User onUserRequest(Bundle arguments) throws Exception {
        User user = WebService.getInstance().register(
            arguments.getString(PARAM_EMAIL),
            arguments.getString(PARAM_PASSWORD),
            arguments.getString(PARAM_FACEBOOK_TOKEN)
        );

        // All tracking uses the id of the user that register returns, so it runs only after
        // registration succeeds. If register throws, no event is sent.
        NanigansEventManager.getInstance().trackUserRegistration(Integer.toString(user.id));

        App.getKochavaTracker().event("join", Integer.toString(user.id));

        App.getGATracker().set("&uid", Integer.toString(user.id));
        App.getGATracker().send(new HitBuilders.EventBuilder()
                .setCategory("Account")
                .setAction((arguments.getString(PARAM_FACEBOOK_TOKEN) != null) ? "Join - Facebook" : "Join - Standard")
                .setLabel("Android")
                .build());

        return user;
    }
}
