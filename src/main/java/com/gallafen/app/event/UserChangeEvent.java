/*
 * Runnable wrapper that posts itself, together with the User it holds, to the EventBus singleton
 * each time it is run.
 */
package com.gallafen.app.event;

import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.domain.User;

public class UserChangeEvent implements Runnable {

    public final User user;

    public UserChangeEvent(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        EventBus.getInstance().post(this);
    }
}
