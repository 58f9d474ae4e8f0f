/*
 * Builds Runnables that show a message AlertDialogFragment tagged "message" on either a
 * FragmentActivity or a Fragment host. newInstance chooses the host-specific subclass and passes
 * null for any title, event id or event arguments left out. When run, the task checks the host
 * through DialogTask, creates the dialog through createMessageDialog and shows it. An
 * IllegalStateException from show turns into a posted DialogErrorEvent with the event id,
 * arguments and exception. Because the check happens only inside run, a host that became unusable
 * after the task was built is skipped with no event.
 */
package com.pelderix.android.support.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.event.DialogErrorEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.AlertDialogFragment;

public abstract class MessageDialogTask<CONTEXT> extends DialogTask<CONTEXT> {
    /**
     * The fragment-manager tag for the shown dialog, distinct from the "error" tag, so both kinds
     * can be looked up by name separately.
     */
    public static final String FRAGMENT_TAG = "message";

    // newInstance() is used instead

    protected MessageDialogTask(Integer eventId, Bundle eventArgs, CONTEXT context, String title, String message) {
        super(eventId, eventArgs, context, title, message);
    }

    /**
     * Without an event id, both the id and the event arguments stay null.
     */
    public static MessageDialogTask newInstance(FragmentActivity context, String title, String message) {
        return new MessageDialogTaskActivity(null, null, context, title, message);
    }

    public static MessageDialogTask newInstance(FragmentActivity context, String message) {
        return new MessageDialogTaskActivity(null, null, context, null, message);
    }

    /**
     * The primitive eventId is autoboxed into the Integer field.
     */
    public static MessageDialogTask newInstance(int eventId, Bundle eventArgs, FragmentActivity context, String title, String message) {
        return new MessageDialogTaskActivity(eventId, eventArgs, context, title, message);
    }

    public static MessageDialogTask newInstance(int eventId, FragmentActivity context, String title, String message) {
        return new MessageDialogTaskActivity(eventId, null, context, title, message);
    }

    public static MessageDialogTask newInstance(int eventId, Bundle eventArgs, FragmentActivity context, String message) {
        return new MessageDialogTaskActivity(eventId, eventArgs, context, null, message);
    }

    public static MessageDialogTask newInstance(int eventId, FragmentActivity context, String message) {
        return new MessageDialogTaskActivity(eventId, null, context, null, message);
    }

    /**
     * These overloads match the activity ones, but show through the fragment's fragment manager.
     */
    public static MessageDialogTask newInstance(Fragment context, String title, String message) {
        return new MessageDialogTaskFragment(null, null, context, title, message);
    }

    public static MessageDialogTask newInstance(Fragment context, String message) {
        return new MessageDialogTaskFragment(null, null, context, null, message);
    }

    public static MessageDialogTask newInstance(int eventId, Bundle eventArgs, Fragment context, String title, String message) {
        return new MessageDialogTaskFragment(eventId, eventArgs, context, title, message);
    }

    public static MessageDialogTask newInstance(int eventId, Fragment context, String title, String message) {
        return new MessageDialogTaskFragment(eventId, null, context, title, message);
    }

    public static MessageDialogTask newInstance(int eventId, Bundle eventArgs, Fragment context, String message) {
        return new MessageDialogTaskFragment(eventId, eventArgs, context, null, message);
    }

    public static MessageDialogTask newInstance(int eventId, Fragment context, String message) {
        return new MessageDialogTaskFragment(eventId, null, context, null, message);
    }

    private static class MessageDialogTaskFragment extends MessageDialogTask<Fragment> {
        private MessageDialogTaskFragment(Integer eventId, Bundle eventArgs, Fragment context, String title, String message) {
            super(eventId, eventArgs, context, title, message);
        }

        @Override
        public void run() {
            // Skips the dialog when the fragment is detached or has no view, or when its activity
            // is finishing, restricted or changing configuration.
            if(isFragmentValid(context)) {
                AlertDialogFragment dialogFragment = AlertDialogFragment.createMessageDialog(eventId, eventArgs
                        , title, message, false);
                try {
                    // Committing the show transaction after the host's state is saved throws
                    // IllegalStateException, which is caught below.
                    dialogFragment.show(context.getFragmentManager(), FRAGMENT_TAG);
                } catch (IllegalStateException e) {
                    // Reports the failure on the event bus using the fragment's activity, rather
                    // than letting it propagate.
                    EventBus.getInstance().post(new DialogErrorEvent(context.getActivity(), eventId, eventArgs, e));
                }
            }
        }
    }

    private static class MessageDialogTaskActivity extends MessageDialogTask<FragmentActivity> {
        private MessageDialogTaskActivity(Integer eventId, Bundle eventArgs, FragmentActivity context, String title, String message) {
            super(eventId, eventArgs, context, title, message);
        }

        @Override
        public void run() {
            if(isActivityValid(context)) {
                AlertDialogFragment dialogFragment = AlertDialogFragment.createMessageDialog(eventId, eventArgs
                        , title, message, false);
                try {
                    // The activity variant goes through getSupportFragmentManager of the activity
                    // itself.
                    dialogFragment.show(context.getSupportFragmentManager(), FRAGMENT_TAG);
                } catch (IllegalStateException e) {
                    EventBus.getInstance().post(new DialogErrorEvent(context, eventId, eventArgs, e));
                }
            }
        }
    }
}
