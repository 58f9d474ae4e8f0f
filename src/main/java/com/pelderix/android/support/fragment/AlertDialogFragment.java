/*
 * Builds a single-button alert dialog from an argument bundle and reports how it closed on the
 * shared event bus. The static factories only fill the bundle: the message, an optional title, an
 * HTML flag, and an optional event id with extra arguments. The error variants also add an icon
 * theme attribute with a built-in fallback drawable. onCreateDialog reads these keys back, and
 * onClick or onCancel post a DialogCloseEvent only when an event id was set. onStart and onStop
 * report to the monitoring agent's application state monitor.
 */
package com.pelderix.android.support.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.TypedValue;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.util.ResourceHelper;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class AlertDialogFragment extends DialogFragment implements TraceFieldInterface, DialogInterface.OnClickListener {
	
	/**
	 * The icon attribute may be given as an attribute name (String) or as an attribute id
	 * (Number).
	 */
	public static final String PARAM_ICON_ATTRIBUTE = "ICON_ATTRIBUTE";
	public static final String PARAM_ICON = "ICON";
	public static final String PARAM_MESSAGE = "MESSAGE";
	public static final String PARAM_HTML_MESSAGE = "HTML_MESSAGE";
	public static final String PARAM_TITLE = "TITLE";
	public static final String PARAM_EVENT_ID = "EVENT_ID";
	public static final String PARAM_EVENT_ARGUMENTS = "EVENT_ARGUMENTS";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Bundle args = this.getArguments();
		
		Activity context = getActivity();
		
		// Both the fragment and the builder are cancelable; a cancel goes through onCancel and
		// posts an event with cancelled set to true.
		this.setCancelable(true);
			
		// Create alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, this);
	
		// The message is parsed as HTML only when the flag is present and true.
		if(args.containsKey(PARAM_HTML_MESSAGE) && args.getBoolean(PARAM_HTML_MESSAGE)) {
			builder.setMessage(Html.fromHtml(args.getString(PARAM_MESSAGE)));
		} else {
			builder.setMessage(args.getString(PARAM_MESSAGE));
		}
		
		if(args.containsKey(PARAM_TITLE)) {
			builder.setTitle(args.getString(PARAM_TITLE));
		}
		
		// Try to set icon from attribute:
		if(args.containsKey(PARAM_ICON_ATTRIBUTE)) {
			
			Object iconAttr = args.get(PARAM_ICON_ATTRIBUTE);

			int iconResId;
			
			// A name is looked up among the app's attributes first, then among system attributes;
			// 0 means it was not found.
			if(iconAttr instanceof String) {
			
				iconResId = ResourceHelper.getAttrId(context, (String)iconAttr);
				
				if(iconResId == 0) {
					iconResId = ResourceHelper.getSysAttrId(context, (String)iconAttr);
				}
			
			} else if(iconAttr instanceof Number) {
				
				iconResId = ((Number)iconAttr).intValue();
				
			} else {
				// Any other value type, such as a Boolean, is rejected.
				throw new IllegalArgumentException("Unsupported param type: PARAM_ICON_ATTRIBUTE");
			}
			
			// A found attribute is resolved through the theme and its resource id is used; only a
			// 0 id falls back to PARAM_ICON. For example, createErrorDialog stores
			// "alertDialogIcon" plus ic_dialog_alert, so the drawable is used only when neither
			// lookup finds the attribute.
			if(iconResId != 0) {
				
				TypedValue tv = new TypedValue();
				context.getTheme().resolveAttribute(iconResId, tv, true);
				builder.setIcon(tv.resourceId);
				
			} else if(args.containsKey(PARAM_ICON)) {
				builder.setIcon(args.getInt(PARAM_ICON));
			}
		
		} else if(args.containsKey(PARAM_ICON)) {
			builder.setIcon(args.getInt(PARAM_ICON));
		}
		
		return builder.create();
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// The button is not checked, since the dialog has only the OK button.
		if(getArguments().containsKey(PARAM_EVENT_ID)) {
			EventBus.getInstance().post(new DialogCloseEvent(this.getActivity(), this.getArguments().getInt(PARAM_EVENT_ID), this.getArguments().getBundle(PARAM_EVENT_ARGUMENTS), false));
		}
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		if(getArguments().containsKey(PARAM_EVENT_ID)) {
			EventBus.getInstance().post(new DialogCloseEvent(this.getActivity(), this.getArguments().getInt(PARAM_EVENT_ID), this.getArguments().getBundle(PARAM_EVENT_ARGUMENTS), true));
		}
		
	}

	public static AlertDialogFragment createMessageDialog(String message) {
		return createMessageDialog(null, null, null, message, false);
	}
	
	public static AlertDialogFragment createMessageDialog(int senderId, String message) {
		return createMessageDialog(senderId, null, null, message, false);
	}
	
	public static AlertDialogFragment createMessageDialog(int senderId, Bundle senderParam, String message) {
		return createMessageDialog(senderId, senderParam, null, message, false);
	}
	
	public static AlertDialogFragment createMessageDialog(String title, String message) {
		return createMessageDialog(null, null, title, message, false);
	}
	
	public static AlertDialogFragment createMessageDialog(int senderId, String title, String message) {
		return createMessageDialog(senderId, null, title, message, false);
	}
	
	public static AlertDialogFragment createMessageDialog(int senderId, Bundle senderParam, String title, String message) {
		return createMessageDialog(senderId, senderParam, title, message, false);
	}
	
	public static AlertDialogFragment createMessageDialog(String message, boolean htmlMessage) {
		return createMessageDialog(null, null, null, message, htmlMessage);
	}
	
	public static AlertDialogFragment createMessageDialog(int senderId, String message, boolean htmlMessage) {
		return createMessageDialog(senderId, null, null, message, htmlMessage);
	}
	
	public static AlertDialogFragment createMessageDialog(int senderId, Bundle senderParam, String message, boolean htmlMessage) {
		return createMessageDialog(senderId, senderParam, null, message, htmlMessage);
	}
	
	public static AlertDialogFragment createMessageDialog(String title, String message, boolean htmlMessage) {
		return createMessageDialog(null, null, title, message, htmlMessage);
	}
	
	/**
	 * Central factory; the int overloads box senderId, and a null id means no close event is ever
	 * posted. An empty title is left out, the HTML flag is stored only when true, and senderParam
	 * is stored only together with an id.
	 */
	public static AlertDialogFragment createMessageDialog(Integer senderId, Bundle senderParam, String title, String message, boolean htmlMessage) {
		
		// Create arguments:
		Bundle args = new Bundle(5);
		
		if(title != null && title.length() != 0) {
			args.putString(AlertDialogFragment.PARAM_TITLE, title);
		}
		
		args.putString(AlertDialogFragment.PARAM_MESSAGE, message);
		
		if(htmlMessage) {
			args.putBoolean(AlertDialogFragment.PARAM_HTML_MESSAGE, htmlMessage);
		}
		
		if(senderId != null) {
			
			args.putInt(AlertDialogFragment.PARAM_EVENT_ID, senderId);
			
			if(senderParam != null) {
				args.putBundle(AlertDialogFragment.PARAM_EVENT_ARGUMENTS, senderParam);
			}
			
		}
		
		// Create dialog:
		AlertDialogFragment result = new AlertDialogFragment();
		result.setArguments(args);
		
		return result;
		
	}
	
	public static AlertDialogFragment createErrorDialog(String message) {
		return createErrorDialog(null, null, null, message, false);
	}
	
	public static AlertDialogFragment createErrorDialog(int senderId, String message) {
		return createErrorDialog(senderId, null, null, message, false);
	}
	
	public static AlertDialogFragment createErrorDialog(int senderId, Bundle senderParam, String message) {
		return createErrorDialog(senderId, senderParam, null, message, false);
	}
	
	public static AlertDialogFragment createErrorDialog(String title, String message) {
		return createErrorDialog(null, null, title, message, false);
	}
	
	public static AlertDialogFragment createErrorDialog(int senderId, String title, String message) {
		return createErrorDialog(senderId, null, title, message, false);
	}
	
	public static AlertDialogFragment createErrorDialog(int senderId, Bundle senderParam, String title, String message) {
		return createErrorDialog(senderId, senderParam, title, message, false);
	}
	
	public static AlertDialogFragment createErrorDialog(String title, String message, boolean htmlMessage) {
		return createErrorDialog(null, null, title, message, htmlMessage);
	}

	public static AlertDialogFragment createErrorDialog(Integer senderId, Bundle senderParam, String title, String message, boolean htmlMessage) {
		
		// Adds the icon keys to the bundle the message dialog stored with setArguments, so the
		// puts below change the arguments the dialog will read.
		AlertDialogFragment result = createMessageDialog(senderId, senderParam, title, message, htmlMessage);
		
		// Set icon:
		result.getArguments().putString(AlertDialogFragment.PARAM_ICON_ATTRIBUTE, "alertDialogIcon");
		result.getArguments().putInt(AlertDialogFragment.PARAM_ICON, android.R.drawable.ic_dialog_alert);
		
		return result;
		
	}
	
	// Required by TraceFieldInterface; no trace is kept
	@Override
	public void _nr_setTrace(Trace trace) {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each start and stop is reported to the monitor, keeping the calls paired with the
		// fragment lifecycle.
		ApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
	
}
