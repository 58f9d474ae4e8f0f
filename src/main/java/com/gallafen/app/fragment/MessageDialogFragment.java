/*
 * Shows a title-less, non-cancelable message dialog. Its title, text, HTML flag and optional
 * follow-up event all come from the argument Bundle that createDialog builds with the PARAM_ keys.
 * onCreateDialog reads those keys to fill the layout. Closing through the button posts a
 * DialogCloseEvent whose final flag is false, and onCancel posts one whose flag is true. Both
 * posts happen only when an event id was stored, so a dialog without PARAM_EVENT_ID closes
 * silently.
 */
package com.gallafen.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.R;
import com.gallafen.app.widget.BackCancelDialog;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class MessageDialogFragment extends DialogFragment implements View.OnClickListener, TraceFieldInterface {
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
		dlg.setContentView(R.layout.dialog_message);
		
		// The title view is hidden when the key is absent. createDialog leaves the key out for
		// null or empty titles, so an empty title hides the view instead of showing a blank line.
		if(args.containsKey(PARAM_TITLE))
			((TextView)dlg.findViewById(R.id.dialog_message_title)).setText(args.getString(PARAM_TITLE));
		else
			dlg.findViewById(R.id.dialog_message_title).setVisibility(View.GONE);
		
		TextView messageView = (TextView)dlg.findViewById(R.id.dialog_message_message);
		String message = args.getString(PARAM_MESSAGE);
		// HTML text is parsed with Html.fromHtml and given a LinkMovementMethod so that links in
		// it respond to taps. It is also aligned to start and top. Plain text keeps the layout's
		// own gravity. The flag defaults to false because the factory stores it only when true.
		if(args.getBoolean(PARAM_HTML_MESSAGE, false)) {
			messageView.setText(Html.fromHtml(message));
			messageView.setMovementMethod(new LinkMovementMethod());
			messageView.setGravity(Gravity.START | Gravity.TOP);
		}
		else
			messageView.setText(message);
		
		dlg.findViewById(R.id.dialog_message_close).setOnClickListener(this);

		return dlg;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dialog_message_close:
			// A DialogCloseEvent is posted only when an event id is present. It carries the
			// optional argument Bundle, which is null if none was stored.
			if(getArguments().containsKey(PARAM_EVENT_ID))
				EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), getArguments().getBundle(PARAM_EVENT_ARGUMENTS), false));
			break;
		}

		// dismiss sits after the switch, so any click routed to this listener closes the dialog,
		// not just the close button.
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// This mirrors the close button's check, but posts the DialogCloseEvent with its final
		// flag set to true.
		if(getArguments().containsKey(PARAM_EVENT_ID))
			EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), getArguments().getBundle(PARAM_EVENT_ARGUMENTS), true));
	}
	
	public static MessageDialogFragment createDialog(String title, String message) {
		// This passes event id 0, not null, and 0 boxes to a non-null Integer. So PARAM_EVENT_ID
		// is stored as 0, and closing still posts a DialogCloseEvent with id 0.
		return createDialog(0, null, title, message, false);
	}

	public static MessageDialogFragment createDialog(int eventId, Bundle eventArgs, String title, String message) {
		return createDialog(eventId, eventArgs, title, message, false);
	}

	/**
	 * eventId is an Integer so that null can mean "no follow-up event". Only then is
	 * PARAM_EVENT_ID left out. The Bundle is sized for the five possible keys. Empty titles and a
	 * false HTML flag are not stored at all.
	 */
	public static MessageDialogFragment createDialog(Integer eventId, Bundle eventArgs, String title, String message, boolean html) {
		Bundle args = new Bundle(5);

		if(title != null && title.length() != 0)
			args.putString(PARAM_TITLE, title);
		
		args.putString(PARAM_MESSAGE, message);
		
		if(html)
			args.putBoolean(PARAM_HTML_MESSAGE, html);
		
		if(eventId != null)
			args.putInt(PARAM_EVENT_ID, eventId);
		
		if(eventArgs != null)
			args.putBundle(PARAM_EVENT_ARGUMENTS, eventArgs);

		MessageDialogFragment fragment = new MessageDialogFragment();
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
