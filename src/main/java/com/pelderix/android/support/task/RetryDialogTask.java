package com.pelderix.android.support.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.event.DialogErrorEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.RetryDialogFragment;

/**
 * RetryDialogTask is a specialized {@link com.pelderix.android.support.task.DialogTask} that displays a
 * {@link com.pelderix.android.support.fragment.RetryDialogFragment}
 *
 * @param <CONTEXT> the context that will show the dialog fragment
 */
public abstract class RetryDialogTask<CONTEXT> extends DialogTask<CONTEXT> {
	/**
	 * Tag under which the dialog is added to the fragment manager, so every retry dialog shown
	 * through this task shares it.
	 */
	public static final String FRAGMENT_TAG = "retry";
	protected final String buttonProceed;
	protected final String buttonRetry;

	protected RetryDialogTask(int eventId, Bundle eventArgs, CONTEXT context,
							  String title, String message, String buttonRetry, String buttonProceed) {
		// Title and message go to DialogTask unchanged; null values are passed on as they are, and
		// RetryDialogFragment receives them later in run().
		super(eventId, eventArgs, context, title, message);
		// Null button labels are passed straight through to RetryDialogFragment.createErrorDialog;
		// the overloads documented as using default labels rely on that.
		this.buttonRetry = buttonRetry;
		this.buttonProceed = buttonProceed;
	}

	/**
	 * Creates a new RetryDialogTask for FragmentActivity
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param eventArgs event arguments
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param title the dialog title
	 * @param message the dialog message
	 * @param buttonRetry the retry label
	 * @param buttonProceed the proceed label
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Bundle eventArgs, FragmentActivity context,
											  String title, String message, String buttonRetry, String buttonProceed) {
		// All FragmentActivity overloads build the same private subclass, which shows the dialog
		// through the activity's support fragment manager.
		return new RetryDialogTaskActivity(eventId, eventArgs, context, title, message, buttonRetry, buttonProceed);
	}

	/**
	 * Creates a new RetryDialogTask for FragmentActivity
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param title the dialog title
	 * @param message the dialog message
	 * @param buttonRetry the retry label
	 * @param buttonProceed the proceed label
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, FragmentActivity context,
											  String title, String message, String buttonRetry, String buttonProceed) {
		// Passing null eventArgs here means the dialog and any DialogErrorEvent carry no event
		// arguments.
		return new RetryDialogTaskActivity(eventId, null, context, title, message, buttonRetry, buttonProceed);
	}

	/**
	 * Creates a new RetryDialogTask for FragmentActivity using default button labels
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param eventArgs dialog event arguments
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param title the dialog title
	 * @param message the dialog message
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Bundle eventArgs, FragmentActivity context,
											  String title, String message) {
		return new RetryDialogTaskActivity(eventId, eventArgs, context, title, message, null, null);
	}

	/**
	 * Creates a new RetryDialogTask for FragmentActivity using default button labels
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param title the dialog title
	 * @param message the dialog message
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, FragmentActivity context,
											  String title, String message) {
		return new RetryDialogTaskActivity(eventId, null, context, title, message, null, null);
	}

	/**
	 * Creates a new RetryDialogTask for FragmentActivity using default button labels and default title message
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param eventArgs event arguments
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param message the dialog message
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Bundle eventArgs, FragmentActivity context,
											  String message) {
		// A null title is handed on to the dialog, which the documentation above describes as the
		// default title.
		return new RetryDialogTaskActivity(eventId, eventArgs, context, null, message,  null, null);
	}

	/**
	 * Creates a new RetryDialogTask for FragmentActivity using default button labels and default title message
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param message the dialog message
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, FragmentActivity context,
											  String message) {
		return new RetryDialogTaskActivity(eventId, null, context, null, message, null, null);
	}

	/**
	 * Creates a new RetryDialogTask for Fragment
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param eventArgs event arguments
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param title the dialog title
	 * @param message the dialog message
	 * @param buttonRetry the retry label
	 * @param buttonProceed the proceed label
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Bundle eventArgs, Fragment context,
											  String title, String message, String buttonRetry, String buttonProceed) {
		// All Fragment overloads build the private subclass that shows the dialog through the
		// fragment's own fragment manager.
		return new RetryDialogTaskFragment(eventId, eventArgs, context, title, message, buttonRetry, buttonProceed);
	}

	/**
	 * Creates a new RetryDialogTask for Fragment
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param title the dialog title
	 * @param message the dialog message
	 * @param buttonRetry the retry label
	 * @param buttonProceed the proceed label
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Fragment context,
											  String title, String message, String buttonRetry, String buttonProceed) {
		return new RetryDialogTaskFragment(eventId, null, context, title, message, buttonRetry, buttonProceed);
	}

	/**
	 * Creates a new RetryDialogTask for Fragment using default button labels
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param eventArgs event arguments
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param title the dialog title
	 * @param message the dialog message
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Bundle eventArgs, Fragment context,
											  String title, String message) {
		return new RetryDialogTaskFragment(eventId, eventArgs, context, title, message, null, null);
	}

	/**
	 * Creates a new RetryDialogTask for Fragment using default button labels
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param title the dialog title
	 * @param message the dialog message
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Fragment context,
											  String title, String message) {
		return new RetryDialogTaskFragment(eventId, null, context, title, message, null, null);
	}

	/**
	 * Creates a new RetryDialogTask for Fragment using default button labels and default title message
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param eventArgs event arguments
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param message the dialog message
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Bundle eventArgs, Fragment context,
											  String message) {
		return new RetryDialogTaskFragment(eventId, eventArgs, context, null, message, null, null);
	}

	/**
	 * Creates a new RetryDialogTask for Fragment using default button labels and default title message
	 *
	 * @param eventId the eventId that triggers the dialog, use to differentiate multiple dialogs in one screen
	 * @param context context where the task will be {@link com.pelderix.android.support.task.TaskRunner#execute(DialogTask)}
	 * @param message the dialog message
	 * @return RetryDialogTask instance
	 */
	public static RetryDialogTask newInstance(int eventId, Fragment context,
											  String message) {
		return new RetryDialogTaskFragment(eventId, null, context, null, message, null, null);
	}

	private static class RetryDialogTaskActivity extends RetryDialogTask<FragmentActivity> {

		private RetryDialogTaskActivity(int eventId, Bundle eventArgs, FragmentActivity context,
										String title, String message, String buttonRetry, String buttonProceed) {
			super(eventId, eventArgs, context, title, message, buttonRetry, buttonProceed);
		}

		@Override
		public void run() {
			// When the activity fails the isActivityValid check, nothing is shown and no error
			// event is posted, so the task does nothing.
			if (isActivityValid(context)) {
				// The fifth argument is always false for this task, whatever the overload used.
				final RetryDialogFragment dialog = RetryDialogFragment.createErrorDialog(eventId, eventArgs, title, message, false, buttonRetry, buttonProceed);
				// show() can throw IllegalStateException, for example once the activity has saved
				// its state. The failure is reported on the EventBus rather than crashing the
				// caller.
				try {
					dialog.show(context.getSupportFragmentManager(), FRAGMENT_TAG);
				} catch (IllegalStateException e) {
					// failed to display new Fragment
					EventBus.getInstance().post(new DialogErrorEvent(context, eventId, eventArgs, e));
				}
			}
		}
	}

	private static class RetryDialogTaskFragment extends RetryDialogTask<Fragment> {

		private RetryDialogTaskFragment(int eventId, Bundle eventArgs, Fragment context,
										String title, String message, String buttonRetry, String buttonProceed) {
			super(eventId, eventArgs, context, title, message, buttonRetry, buttonProceed);
		}

		@Override
		public void run() {
			// When the fragment fails the isFragmentValid check, the task does nothing and no
			// error event is posted.
			if (isFragmentValid(context)) {
				final RetryDialogFragment dialog = RetryDialogFragment.createErrorDialog(eventId, eventArgs, title, message, false, buttonRetry, buttonProceed);
				try {
					// Uses the fragment's getFragmentManager(), not a child fragment manager, so
					// the dialog is added next to this fragment under the same tag.
					dialog.show(context.getFragmentManager(), FRAGMENT_TAG);
				} catch (IllegalStateException e) {
					// failed to display new Fragment
					EventBus.getInstance().post(new DialogErrorEvent(context.getActivity(), eventId, eventArgs, e));
				}
			}
		}
	}
}
