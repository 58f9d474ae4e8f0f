/*
 * Shows a title-less dialog asking the user to get online. Its settings button opens the system
 * Wi-Fi settings. Its cancel button posts an InternetRequestDialogCancelEvent on the shared
 * EventBus and closes the dialog. onCancel posts the same event, so listeners hear of a
 * cancellation by either route. createInstance takes no arguments, so the fragment carries no
 * argument Bundle.
 */
package com.gallafen.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.R;
import com.gallafen.app.event.InternetRequestDialogCancelEvent;
import com.gallafen.app.widget.BackCancelDialog;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class InternetRequestDialogFragment extends DialogFragment implements View.OnClickListener, TraceFieldInterface {
	public static InternetRequestDialogFragment createInstance() {
		return new InternetRequestDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		// Both the fragment and the dialog are made non-cancelable, so a back press or an outside
		// touch does not close the dialog by the standard route.
		setCancelable(false);
		
		// Get dialog and remove title bar to avoid spacing
		Dialog dlg = new BackCancelDialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.dialog_request_internet);
		
		// Set listeners on buttons
		dlg.findViewById(R.id.dialog_request_internet_settings).setOnClickListener(this);
		dlg.findViewById(R.id.dialog_request_internet_cancel).setOnClickListener(this);

		return dlg;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		// Send an event
		EventBus.getInstance().post(new InternetRequestDialogCancelEvent(getActivity()));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dialog_request_internet_settings:
			// The settings button does not dismiss the dialog, so the dialog is still showing when
			// the user comes back from the Wi-Fi settings screen.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.dialog_request_internet_cancel:
			// Send an event
			EventBus.getInstance().post(new InternetRequestDialogCancelEvent(getActivity()));

			// The event is posted before dismiss, while the fragment is still attached and
			// getActivity() still returns its activity.
			dismiss();
			break;
		}
	}

	// Required by TraceFieldInterface; no trace is kept
	@Override
	public void _nr_setTrace(Trace trace) {
	}

	@Override public void onStart() {
		super.onStart();
		// Each onStart reports activityStarted and each onStop reports activityStopped to
		// ApplicationStateMonitor, so the two calls pair up over the fragment's visible span.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
