/*
 * Dialog event that records a choice about one item: its id and two independent flags, remove and
 * waitlist, read through getters. Null is passed as the DialogEvent data, so all of the payload
 * travels in these fields.
 */
package com.gallafen.app.event;

import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.event.DialogEvent;

public class SoldOutActionEvent extends DialogEvent {

    private final int itemId;

    private final boolean remove, waitlist;

    public SoldOutActionEvent(FragmentActivity activity, int action, int itemId, boolean remove, boolean waitlist) {
        super(activity, action, null);
        this.itemId = itemId;
        this.remove = remove;
        this.waitlist = waitlist;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean isRemove() {
        return remove;
    }

    public boolean isWaitlist() {
        return waitlist;
    }
}
