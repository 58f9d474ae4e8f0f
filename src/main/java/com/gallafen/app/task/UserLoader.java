/*
 * Fetches the current user from the web service. The base class then stores it in the session and
 * loads its cart when the response has none.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.User;
import com.gallafen.app.service.WebService;

public class UserLoader extends UserWebServiceTaskLoader {
    public UserLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected User onUserRequest(Bundle arguments) throws Exception {
        return WebService.getInstance().getUser();
    }
}
