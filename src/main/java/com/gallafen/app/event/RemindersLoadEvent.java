/*
 * Holds a list of EventReminder objects and posts itself to the EventBus singleton when run. The
 * list is stored as given, so later changes to it are seen by subscribers.
 */
package com.gallafen.app.event;

import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.domain.EventReminder;

import java.util.List;

public class RemindersLoadEvent implements Runnable {

    public final List<EventReminder> reminders;

    public RemindersLoadEvent(List<EventReminder> reminders) {
        this.reminders = reminders;
    }

    @Override
    public void run() {
        EventBus.getInstance().post(this);
    }
}
