/*
 * Dialog that handles the back key by calling cancel(), so any cancel listener runs.
 */
package com.gallafen.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BackCancelDialog extends Dialog {

	public BackCancelDialog(Context context) {
		super(context);
	}

	public BackCancelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BackCancelDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onBackPressed() {
		// The platform default cancels only when the dialog is cancelable; here back cancels even
		// after setCancelable(false).
		cancel();
	}

}
