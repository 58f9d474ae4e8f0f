/*
 * Signs a user in with either a username and password or a Facebook token. It then reports the
 * login to the Nanigans event manager and to Google Analytics. Because it extends
 * UserWebServiceTaskLoader, the returned user is also stored in the session, and its cart is
 * fetched if the response lacks one.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.gallafen.app.App;
import com.gallafen.app.domain.User;
import com.gallafen.app.service.WebService;
import com.nanigans.android.sdk.NanigansEventManager;

public class SignInLoader extends UserWebServiceTaskLoader {
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_FACEBOOK_TOKEN = "facebookToken";

    public static Bundle createArguments(String username, String password) {
        Bundle arguments = new Bundle(2);
        arguments.putString(PARAM_USERNAME, username);
        arguments.putString(PARAM_PASSWORD, password);
        return arguments;
    }

    /**
     * Only the token is set here. The username and password keys are absent, so onUserRequest
     * reads them back as null.
     */
    public static Bundle createArguments(String facebookToken) {
        Bundle arguments = new Bundle(2);
        arguments.putString(PARAM_FACEBOOK_TOKEN, facebookToken);
        return arguments;
    }

    public SignInLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected User onUserRequest(Bundle arguments) throws Exception {
        User user = WebService.getInstance().logIn(
            arguments.getString(PARAM_USERNAME),
            arguments.getString(PARAM_PASSWORD),
            arguments.getString(PARAM_FACEBOOK_TOKEN)
        );

        NanigansEventManager.getInstance().trackUserLogin(Integer.toString(user.id));
        // Setting the &uid field on the tracker attaches the user id to this event and to later
        // hits sent by the same tracker.
        App.getGATracker().set("&uid", Integer.toString(user.id));
        App.getGATracker().send(new HitBuilders.EventBuilder()
                .setCategory("Account")
                .setAction((arguments.getString(PARAM_FACEBOOK_TOKEN) != null) ? "Sign In - Facebook" : "Sign In - Standard")
                .setLabel("Android")
                .build());

        return user;
    }
}
