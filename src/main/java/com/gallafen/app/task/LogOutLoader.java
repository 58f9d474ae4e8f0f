/*
 * Logs out of the web service and out of the Facebook LoginManager, then returns null.
 * UserWebServiceTaskLoader passes that null user to the session and skips the cart fetch.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.gallafen.app.domain.User;
import com.gallafen.app.service.WebService;

public class LogOutLoader extends UserWebServiceTaskLoader {
    public LogOutLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected User onUserRequest(Bundle arguments) throws Exception {
        WebService.getInstance().logOut();
        LoginManager.getInstance().logOut();
        return null;
    }
}
