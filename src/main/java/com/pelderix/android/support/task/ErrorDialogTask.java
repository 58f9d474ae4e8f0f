/*
 * Builds Runnables that show an error AlertDialogFragment tagged "error" on an activity or a
 * fragment host. Each newInstance overload picks the subclass for its host type and fills a
 * missing title, event id or event arguments with null. run checks the host through DialogTask,
 * creates the dialog and shows it. If showing throws IllegalStateException, it posts a
 * DialogErrorEvent carrying the event id, arguments and exception instead. The host is checked
 * when the task runs, not when it is built, so a host that has finished in between is skipped
 * without notice.
 */
package com.pelderix.android.support.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.event.DialogErrorEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.AlertDialogFragment;

public abstract class ErrorDialogTask<CONTEXT> extends DialogTask<CONTEXT> {
    /**
     * The tag under which the dialog is added to the fragment manager, so it can be found with
     * findFragmentByTag.
     */
    public static final String FRAGMENT_TAG = "error";

    // newInstance() is used instead

    protected ErrorDialogTask(Integer eventId, Bundle eventArgs, CONTEXT context, String title, String message) {
        super(eventId, eventArgs, context, title, message);
    }

    /**
     * Overloads without an event id pass null for both the id and the arguments, so the dialog is
     * created with a null id.
     */
    public static ErrorDialogTask newInstance(FragmentActivity context, String title, String message) {
        return new ErrorDialogTaskActivity(null, null, context, title, message);
    }

    public static ErrorDialogTask newInstance(FragmentActivity context, String message) {
        return new ErrorDialogTaskActivity(null, null, context, null, message);
    }

    /**
     * The int eventId is boxed into the Integer field here.
     */
    public static ErrorDialogTask newInstance(int eventId, Bundle eventArgs, FragmentActivity context, String title, String message) {
        return new ErrorDialogTaskActivity(eventId, eventArgs, context, title, message);
    }

    public static ErrorDialogTask newInstance(int eventId, FragmentActivity context, String title, String message) {
        return new ErrorDialogTaskActivity(eventId, null, context, title, message);
    }

    public static ErrorDialogTask newInstance(int eventId, Bundle eventArgs, FragmentActivity context, String message) {
        return new ErrorDialogTaskActivity(eventId, eventArgs, context, null, message);
    }

    public static ErrorDialogTask newInstance(int eventId, FragmentActivity context, String message) {
        return new ErrorDialogTaskActivity(eventId, null, context, null, message);
    }

    /**
     * The Fragment overloads mirror the activity ones, but their task shows the dialog through the
     * fragment's own fragment manager.
     */
    public static ErrorDialogTask newInstance(Fragment context, String title, String message) {
        return new ErrorDialogTaskFragment(null, null, context, title, message);
    }

    public static ErrorDialogTask newInstance(Fragment context, String message) {
        return new ErrorDialogTaskFragment(null, null, context, null, message);
    }

    public static ErrorDialogTask newInstance(int eventId, Bundle eventArgs, Fragment context, String title, String message) {
        return new ErrorDialogTaskFragment(eventId, eventArgs, context, title, message);
    }

    public static ErrorDialogTask newInstance(int eventId, Fragment context, String title, String message) {
        return new ErrorDialogTaskFragment(eventId, null, context, title, message);
    }

    public static ErrorDialogTask newInstance(int eventId, Bundle eventArgs, Fragment context, String message) {
        return new ErrorDialogTaskFragment(eventId, eventArgs, context, null, message);
    }

    public static ErrorDialogTask newInstance(int eventId, Fragment context, String message) {
        return new ErrorDialogTaskFragment(eventId, null, context, null, message);
    }

    private static class ErrorDialogTaskFragment extends ErrorDialogTask<Fragment> {
        private ErrorDialogTaskFragment(Integer eventId, Bundle eventArgs, Fragment context, String title, String message) {
            super(eventId, eventArgs, context, title, message);
        }

        @Override
        public void run() {
            // Does nothing when the fragment is detached or has no view, or when its activity is
            // finishing, restricted or changing configuration.
            if(isFragmentValid(context)) {
                AlertDialogFragment dialogFragment = AlertDialogFragment.createErrorDialog(eventId, eventArgs
                        , title, message, false);
                try {
                    // show commits a fragment transaction, which throws IllegalStateException once
                    // the host's state has been saved.
                    dialogFragment.show(context.getFragmentManager(), FRAGMENT_TAG);
                } catch (IllegalStateException e) {
                    // The failure is posted on the event bus with the fragment's activity instead
                    // of being rethrown.
                    EventBus.getInstance().post(new DialogErrorEvent(context.getActivity(), eventId, eventArgs, e));
                }
            }
        }
    }

    private static class ErrorDialogTaskActivity extends ErrorDialogTask<FragmentActivity> {
        private ErrorDialogTaskActivity(Integer eventId, Bundle eventArgs, FragmentActivity context, String title, String message) {
            super(eventId, eventArgs, context, title, message);
        }

        @Override
        public void run() {
            if(isActivityValid(context)) {
                AlertDialogFragment dialogFragment = AlertDialogFragment.createErrorDialog(eventId, eventArgs
                        , title, message, false);
                try {
                    // The activity variant shows the dialog through the activity's support
                    // fragment manager.
                    dialogFragment.show(context.getSupportFragmentManager(), FRAGMENT_TAG);
                } catch (IllegalStateException e) {
                    EventBus.getInstance().post(new DialogErrorEvent(context, eventId, eventArgs, e));
                }
            }
        }
    }
}
