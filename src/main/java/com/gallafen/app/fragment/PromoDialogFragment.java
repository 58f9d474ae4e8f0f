/*
 * Collects a promo code in a non-cancelable dialog and reports the result on the EventBus, tagged
 * with the event id from the arguments. Apply posts a DialogPromoEvent with the typed code; Cancel
 * and onCancel post a DialogCloseEvent. An optional error message from the arguments stays visible
 * until the user first edits the code. At that point ErrorResetTextWatcher hides it and removes it
 * from the arguments. ValidationTextWatcher keeps Apply enabled only while the field is non-empty,
 * and onSaveInstanceState carries the typed code across recreation.
 */
package com.gallafen.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.R;
import com.gallafen.app.event.DialogPromoEvent;
import com.gallafen.app.widget.BackCancelDialog;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class PromoDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener, TraceFieldInterface {
	/** Parameter to be used in creating Bundle object: event to call after closing */
	public static final String PARAM_EVENT_ID = "EVENT_ID";
	/** Parameter to be used in creating Bundle object: error message */
	public static final String PARAM_ERROR_MESSAGE = "ERROR_MESSAGE";
	/** Parameter to be used in creating Bundle object: promo code */
	public static final String PARAM_CODE = "CODE";
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The current text is saved under PARAM_CODE so that onCreateDialog can restore what the
		// user typed instead of the initial code from the arguments.
		TextView codeView = (TextView)getDialog().findViewById(R.id.dialog_promo_code);
		outState.putString(PARAM_CODE, codeView.getText().toString());
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		setCancelable(false);
		Bundle args = getArguments();

		// Get dialog and remove title bar to avoid spacing
		Dialog dlg = new BackCancelDialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.dialog_promo);

		TextView errorView = (TextView)dlg.findViewById(R.id.dialog_promo_error);
		EditText codeText = (EditText)dlg.findViewById(R.id.dialog_promo_code);
		// Apply's starting state is set explicitly below instead of being left to this watcher,
		// because its afterTextChanged does nothing while getDialog() returns null.
		codeText.addTextChangedListener(new ValidationTextWatcher());

		// A non-empty saved state means the fragment is being recreated, so the user's typed code
		// wins over the argument code. On first creation the code passed to createDialog is used,
		// if there was one.
		if(savedState != null && !savedState.isEmpty())
			codeText.setText(savedState.getString(PARAM_CODE));
		else if(args.containsKey(PARAM_CODE))
			codeText.setText(args.getString(PARAM_CODE));
		
		// This watcher is added only after the code has been filled in, so restoring text does not
		// clear the error; only the user's first edit does.
		if(args.containsKey(PARAM_ERROR_MESSAGE)) {
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(args.getString(PARAM_ERROR_MESSAGE));
			
			codeText.addTextChangedListener(new ErrorResetTextWatcher());
		}
		
		dlg.findViewById(R.id.dialog_promo_clear).setOnClickListener(this);
		dlg.findViewById(R.id.dialog_promo_cancel).setOnClickListener(this);
		View applyView = dlg.findViewById(R.id.dialog_promo_apply);
		applyView.setOnClickListener(this);
		// Apply starts enabled only when a code is already present. For example, createDialog(id)
		// with no code opens with Apply disabled until the user types.
		applyView.setEnabled(codeText.getText().length() > 0);

		// The OnShowListener requests the soft keyboard for the code field once the dialog window
		// is visible.
		dlg.setOnShowListener(this);
		return dlg;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dialog_promo_clear:
			((TextView)getDialog().findViewById(R.id.dialog_promo_code)).setText(null);
			break;
		case R.id.dialog_promo_cancel:
			// Cancel posts with its final flag false, while onCancel posts with true. Both pass
			// null event arguments.
			EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), null, false));
			dismiss();
			break;
		case R.id.dialog_promo_apply:
			// The code is read from the field at click time, so it reflects the latest edits. It
			// may include surrounding whitespace.
			EventBus.getInstance().post(new DialogPromoEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), null, ((TextView)getDialog().findViewById(R.id.dialog_promo_code)).getText().toString()));
			dismiss();
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), null, true));
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		View codeView = getDialog().findViewById(R.id.dialog_promo_code);
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(codeView, InputMethodManager.SHOW_IMPLICIT);
	}

	public static PromoDialogFragment createDialog(int eventId) {
		return createDialog(eventId, null, null);
	}

	public static PromoDialogFragment createDialog(int eventId, String code, String error) {
		Bundle args = new Bundle(3);

		args.putInt(PARAM_EVENT_ID, eventId);

		// Empty code and error strings are left out, so the containsKey checks in onCreateDialog
		// treat them as absent. The Bundle is sized for the three keys.
		if(code != null && code.length() != 0)
			args.putString(PARAM_CODE, code);

		if(error != null && error.length() != 0)
			args.putString(PARAM_ERROR_MESSAGE, error);

		PromoDialogFragment fragment = new PromoDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	private class ErrorResetTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Nothing is done while the fragment has no dialog.
			Dialog dialog = getDialog();

			if(dialog != null) {
				TextView codeView = (TextView)dialog.findViewById(R.id.dialog_promo_code);
				// The watcher removes itself, so the reset runs only once. It then restores the
				// text colour, hides the error view and drops PARAM_ERROR_MESSAGE from the
				// arguments, so a rebuilt dialog does not show the error again.
				codeView.removeTextChangedListener(this);
				codeView.setTextColor(codeView.getResources().getColor(R.color.text_content));
				dialog.findViewById(R.id.dialog_promo_error).setVisibility(View.GONE);
				getArguments().remove(PARAM_ERROR_MESSAGE);
			}
		}
		
		@Override
		public boolean equals(Object obj) {
			// Any two ErrorResetTextWatcher instances compare equal, so lookups based on equals
			// treat them as one listener.
			return obj != null && obj instanceof ErrorResetTextWatcher;
		}
	}
	private class ValidationTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			Dialog dialog = getDialog();

			if(dialog != null) {
				View applyView = dialog.findViewById(R.id.dialog_promo_apply);
				// Apply follows whether the text is non-empty. Whitespace counts, so a single
				// space enables it.
				applyView.setEnabled(s.length() > 0);
			}
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj != null && obj instanceof ValidationTextWatcher;
		}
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
