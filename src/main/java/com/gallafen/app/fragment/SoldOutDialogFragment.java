/*
 * Offers two actions for a sold-out item, remove and waitlist. Each posts a SoldOutActionEvent
 * carrying the event id and item id from createDialog, then dismisses. The two booleans are (true,
 * false) for remove and (false, true) for waitlist. The class has no onCancel override, so a
 * cancellation posts nothing.
 */
package com.gallafen.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.R;
import com.gallafen.app.event.SoldOutActionEvent;
import com.gallafen.app.widget.BackCancelDialog;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class SoldOutDialogFragment extends DialogFragment implements View.OnClickListener, TraceFieldInterface {
	/** Parameter to be used in creating Bundle object: event id to call after closing */
	public static final String PARAM_EVENT_ID = "EVENT_ID";
	/** Parameter to be used in creating Bundle object: item id */
	public static final String PARAM_ITEM_ID = "ITEM_ID";
	
	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		// Both the fragment and the dialog are made non-cancelable, so the user has to pick one of
		// the two buttons.
		setCancelable(false);
		
		// Get dialog and remove title bar to avoid spacing
		Dialog dlg = new BackCancelDialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.dialog_sold_out);

		dlg.findViewById(R.id.dialog_sold_out_remove).setOnClickListener(this);
		dlg.findViewById(R.id.dialog_sold_out_waitlist).setOnClickListener(this);

		return dlg;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dialog_sold_out_remove:
			// Remove sets the first flag and clears the second; the waitlist case below does the
			// reverse.
			EventBus.getInstance().post(new SoldOutActionEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), getArguments().getInt(PARAM_ITEM_ID), true, false));
			// dismiss is inside each case, so a click from any other view leaves the dialog open.
			dismiss();
			break;
		case R.id.dialog_sold_out_waitlist:
			EventBus.getInstance().post(new SoldOutActionEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), getArguments().getInt(PARAM_ITEM_ID), false, true));
			dismiss();
			break;
		}
	}

	public static SoldOutDialogFragment createDialog(int eventId, int itemId) {
		// Both ids are required and are stored as ints, sized for the two keys.
		Bundle args = new Bundle(2);

		args.putInt(PARAM_EVENT_ID, eventId);
		args.putInt(PARAM_ITEM_ID, itemId);

		SoldOutDialogFragment fragment = new SoldOutDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// Required by TraceFieldInterface; no trace is kept
	@Override
	public void _nr_setTrace(Trace trace) {
	}

	@Override public void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
