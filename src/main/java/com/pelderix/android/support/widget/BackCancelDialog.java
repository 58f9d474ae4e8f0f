package com.pelderix.android.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The BackCancelDialog is a replacement for a regular {@link Dialog} and
 * intercepts the back button to cancel the dialog
 */
public class BackCancelDialog extends Dialog {
	/**
	 * Creates a dialog with a custom theme.
	 * @param context Context used to get the window manager and base theme
	 *                from
	 * @param theme A theme to apply to this dialog
	 */
	public BackCancelDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Create a new Dialog that intercepts the back button
	 * @param context the context in which the dialog should run
	 * @param cancelable whether the dialog is cancelable
	 * @param onCancelListener the listener to notify if the dialog is canceled
	 */
	public BackCancelDialog(Context context, boolean cancelable,
							DialogInterface.OnCancelListener onCancelListener) {
		super(context, cancelable, onCancelListener);
	}

	/**
	 * Create a new Dialog that intercepts the back button
	 *
	 * @param context The context of the activity where the dialog will be shown (use activity instance)
	 */
	public BackCancelDialog(Context context) {
		super(context);
	}

	/**
	 * Back press goes through cancel() instead of the default handling, so the OnCancelListener
	 * always fires, even when the dialog is not cancelable.
	 */
	@Override
	public void onBackPressed() {
		cancel();
	}
}
