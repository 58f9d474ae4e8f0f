/*
 * Base for Runnables that show dialogs. It stores the event id, event arguments, host, title and
 * message for a subclass's run, and checks whether an activity or fragment host can still show
 * one.
 */
package com.pelderix.android.support.task;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

abstract class DialogTask<CONTEXT> implements Runnable {
    protected final Integer eventId;
    protected final Bundle eventArgs;
    protected final CONTEXT context;
    protected final String title;
    protected final String message;

    protected DialogTask(Integer eventId, Bundle eventArgs, CONTEXT context, String title, String message) {
        this.eventId = eventId;
        this.eventArgs = eventArgs;
        this.context = context;
        this.title = title;
        this.message = message;
    }

    protected static boolean isActivityValid(Activity activity) {
        return (activity != null)
                && !activity.isFinishing()
                && !activity.isRestricted()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !activity.isChangingConfigurations());
    }

    protected static boolean isFragmentValid(Fragment fragment) {
        // Expects a non-null fragment. Being detached or having no view counts as invalid.
        return !fragment.isDetached()
                && fragment.getView() != null
                && isActivityValid(fragment.getActivity());
    }
}
