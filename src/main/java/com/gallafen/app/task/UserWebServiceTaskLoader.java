/*
 * Base for loaders that yield a User. The final onRequest runs the subclass's onUserRequest and
 * stores the result in the session. For a non-null user without a cart, it also fetches the cart
 * and stores it on the user and in the session.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.User;
import com.gallafen.app.service.WebService;

abstract class UserWebServiceTaskLoader extends WebServiceTaskLoader<User> {
    protected UserWebServiceTaskLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected final User onRequest(Bundle arguments) throws Exception {
        User user = onUserRequest(arguments);
        // This runs before the cart check, so a null user, such as the one LogOutLoader returns,
        // still reaches setUser.
        App.getSession().setUser(user);

        // A null user (e.g. after logging out) has no cart to fetch
        if (user != null && user.currentCart == null) {
            user.currentCart = WebService.getInstance().getCart();
            App.getSession().setOrder(user.currentCart);
        }

        return user;
    }

    protected abstract User onUserRequest(Bundle arguments) throws Exception;
}
