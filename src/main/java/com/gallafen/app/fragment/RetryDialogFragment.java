/*
 * Shows a title-less, non-cancelable dialog with a message and two choices. Proceed posts a
 * DialogCloseEvent and Retry posts a DialogRetryEvent. Each carries the event id and the optional
 * event argument Bundle stored by createDialog. onCancel posts a DialogCloseEvent with its final
 * flag true, while Proceed uses false. The title and HTML handling follow the same argument keys
 * as the message dialog.
 */
package com.gallafen.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.R;
import com.gallafen.app.widget.BackCancelDialog;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class RetryDialogFragment extends DialogFragment implements View.OnClickListener, TraceFieldInterface {
	/** Parameter to be used in creating Bundle object: the dialog title */
	public static final String PARAM_TITLE = "TITLE";
	/** Parameter to be used in creating Bundle object: the dialog message */
	public static final String PARAM_MESSAGE = "MESSAGE";
	/** Parameter to be used in creating Bundle object: whether the dialog message is html or not */
	public static final String PARAM_HTML_MESSAGE = "HTML_MESSAGE";
	/** Parameter to be used in creating Bundle object: event to execute after closing */
	public static final String PARAM_EVENT_ID = "EVENT_ID";
	/** Parameter to be used in creating Bundle object: event arguments */
	public static final String PARAM_EVENT_ARGUMENTS = "EVENT_ARGUMENTS";
	
	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		Bundle args = getArguments();
		Activity context = getActivity();
		setCancelable(false);
		
		// Get dialog and remove title bar to avoid spacing
		Dialog dlg = new BackCancelDialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.dialog_retry);

		// The title view is hidden when no title was stored; createDialog omits null or empty
		// titles.
		if(args.containsKey(PARAM_TITLE))
			((TextView)dlg.findViewById(R.id.dialog_retry_title)).setText(args.getString(PARAM_TITLE));
		else
			dlg.findViewById(R.id.dialog_retry_title).setVisibility(View.GONE);
		
		// HTML text is parsed with Html.fromHtml. Unlike the message dialog, no movement method or
		// gravity change is applied here.
		if(args.containsKey(PARAM_HTML_MESSAGE) && args.getBoolean(PARAM_HTML_MESSAGE))
			((TextView)dlg.findViewById(R.id.dialog_retry_message)).setText(Html.fromHtml(args.getString(PARAM_MESSAGE)));
		else
			((TextView)dlg.findViewById(R.id.dialog_retry_message)).setText(args.getString(PARAM_MESSAGE));

		dlg.findViewById(R.id.dialog_retry_proceed).setOnClickListener(this);
		dlg.findViewById(R.id.dialog_retry_retry).setOnClickListener(this);

		return dlg;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dialog_retry_proceed:
			// getBundle returns null when no event arguments were stored, so the event then
			// carries null.
			EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), getArguments().getBundle(PARAM_EVENT_ARGUMENTS), false));
			break;
		case R.id.dialog_retry_retry:
			EventBus.getInstance().post(new DialogRetryEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), getArguments().getBundle(PARAM_EVENT_ARGUMENTS)));
			break;
		}

		// dismiss follows the switch, so every click routed here closes the dialog once its event
		// has been posted.
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), getArguments().getBundle(PARAM_EVENT_ARGUMENTS), true));
	}
	
	public static RetryDialogFragment createDialog(int eventId, Bundle eventArgs, String title, String message) {
		// The four-argument form passes html as false.
		return createDialog(eventId, eventArgs, title, message, false);
	}

	public static RetryDialogFragment createDialog(int eventId, Bundle eventArgs, String title, String message, boolean html) {
		// Here the event id is a primitive and is always stored, so every close, retry or cancel
		// posts an event. Empty titles are dropped, and the HTML flag is stored only when true.
		Bundle args = new Bundle(5);

		if(title != null && title.length() != 0)
			args.putString(PARAM_TITLE, title);
		
		args.putString(PARAM_MESSAGE, message);
		
		if(html)
			args.putBoolean(PARAM_HTML_MESSAGE, html);
		
		args.putInt(PARAM_EVENT_ID, eventId);
		
		if(eventArgs != null)
			args.putBundle(PARAM_EVENT_ARGUMENTS, eventArgs);

		RetryDialogFragment fragment = new RetryDialogFragment();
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
