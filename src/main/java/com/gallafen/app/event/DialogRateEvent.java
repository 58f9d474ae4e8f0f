/*
 * Dialog event that passes null as the DialogEvent data Bundle; its only payload is the public
 * accept flag.
 */
package com.gallafen.app.event;

import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.event.DialogEvent;

public class DialogRateEvent extends DialogEvent {

    public final boolean accept;

    public DialogRateEvent(FragmentActivity activity, int action, boolean accept) {
        super(activity, action, null);
        this.accept = accept;
    }
}
