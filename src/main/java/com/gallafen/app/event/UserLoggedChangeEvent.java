/*
 * Carries a User and posts itself to the EventBus singleton on run, like UserChangeEvent but as a
 * separate type.
 */
package com.gallafen.app.event;

import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.domain.User;

public class UserLoggedChangeEvent implements Runnable {

    public final User user;

    public UserLoggedChangeEvent(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        EventBus.getInstance().post(this);
    }
}
