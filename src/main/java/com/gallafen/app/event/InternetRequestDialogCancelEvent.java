/*
 * Event bound to the Activity it was built with; match tells a listener whether a given Activity
 * is that same one.
 */
package com.gallafen.app.event;

import android.app.Activity;

public class InternetRequestDialogCancelEvent {

    private Activity activity;

    public InternetRequestDialogCancelEvent(final Activity activity) {
        this.activity = activity;
    }

    public boolean match(final Activity activity) {
        return this.activity.equals(activity);
    }
}
