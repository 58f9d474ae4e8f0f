/*
 * Calls enrollUser on the web service. UserWebServiceTaskLoader then stores the returned user in
 * the session and fills in its cart if it is missing.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.User;
import com.gallafen.app.service.WebService;

public class UserEnrollLoader extends UserWebServiceTaskLoader {
    public UserEnrollLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected User onUserRequest(Bundle arguments) throws Exception {
        return WebService.getInstance().enrollUser();
    }
}
