/*
 * Asks the user to rate, with three buttons. Each button posts one event tagged with the event id
 * from createDialog and then dismisses. Yes and no post a DialogRateEvent with true or false, and
 * later posts a DialogCloseEvent with its final flag false. onCancel posts a DialogCloseEvent with
 * that flag true, so a listener can tell an explicit "later" from a cancellation.
 */
package com.gallafen.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.R;
import com.gallafen.app.event.DialogRateEvent;
import com.gallafen.app.widget.BackCancelDialog;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class RateDialogFragment extends DialogFragment implements View.OnClickListener, TraceFieldInterface {
	/** Parameter to be used in creating Bundle object: event to call after closing */
	public static final String PARAM_EVENT_ID = "EVENT_ID";

	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		// Both the fragment and the dialog are made non-cancelable, so back presses and outside
		// touches do not close the dialog by the standard route.
		setCancelable(false);
		
		// Get dialog and remove title bar to avoid spacing
		Dialog dlg = new BackCancelDialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.dialog_rate);
		dlg.findViewById(R.id.dialog_rate_yes).setOnClickListener(this);
		dlg.findViewById(R.id.dialog_rate_no).setOnClickListener(this);
		dlg.findViewById(R.id.dialog_rate_later).setOnClickListener(this);

		return dlg;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dialog_rate_yes:
			EventBus.getInstance().post(new DialogRateEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), true));
			break;
		case R.id.dialog_rate_no:
			EventBus.getInstance().post(new DialogRateEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), false));
			break;
		case R.id.dialog_rate_later:
			EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), null, false));
			break;
		}

		// dismiss follows the switch, so any click routed here closes the dialog after its event,
		// if any, is posted.
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), null, true));
	}
	
	public static RateDialogFragment createDialog(int eventId) {
		// The event id is the only argument and is always stored, so getInt(PARAM_EVENT_ID) in the
		// handlers reads a real value.
		Bundle args = new Bundle(1);

		args.putInt(PARAM_EVENT_ID, eventId);

		RateDialogFragment fragment = new RateDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// Required by TraceFieldInterface; no trace is kept
	@Override
	public void _nr_setTrace(Trace trace) {
	}

	@Override public void onStart() {
		super.onStart();
		// Reports activityStarted to ApplicationStateMonitor; onStop below reports
		// activityStopped, so the two pair up over the visible span.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
