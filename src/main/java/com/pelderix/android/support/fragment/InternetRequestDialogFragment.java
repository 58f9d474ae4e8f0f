/*
 * Builds a non-cancelable AlertDialog that asks the user to turn on connectivity. It is configured
 * only through its arguments bundle: a layout id plus an optional title and button labels. The
 * positive button opens Wi-Fi settings and leaves the dialog on screen. The negative button, and
 * any cancel, post an InternetRequestDialogCancelEvent for the host activity on the EventBus. The
 * createDialog overloads all funnel into the four-argument form, which leaves out empty strings so
 * that resource defaults apply. onStart and onStop report the dialog to ApplicationStateMonitor.
 */
package com.pelderix.android.support.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.event.InternetRequestDialogCancelEvent;
import com.pelderix.android.support.util.ResourceHelper;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class InternetRequestDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, TraceFieldInterface {
    /**
     * createDialog always sets the layout id; each of the other three keys is present only when a
     * non-empty string was given.
     */
    public static final String PARAM_LAYOUT_ID = "LAYOUT_ID";
    public static final String PARAM_TITLE = "TITLE";
    public static final String PARAM_BUTTON_SETTINGS = "BUTTON_SETTINGS";
    public static final String PARAM_BUTTON_CANCEL = "BUTTON_CANCEL";

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        Activity context = getActivity();
        Bundle args = getArguments();

        // The back key and outside touches don't dismiss the dialog. Only the negative button or
        // removal by the host ends it.
        setCancelable(false);
        // The view is inflated without a parent because setView attaches it to the dialog.
        View contentView = context.getLayoutInflater().inflate(args.getInt(PARAM_LAYOUT_ID), null);

        // A missing label falls back to a string resource looked up by name through
        // ResourceHelper.
        final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setPositiveButton(args.containsKey(PARAM_BUTTON_SETTINGS)
                        ? args.getString(PARAM_BUTTON_SETTINGS)
                        : ResourceHelper.getString(context, "dialog_button_settings"), this)
                .setNegativeButton(args.containsKey(PARAM_BUTTON_CANCEL)
                        ? args.getString(PARAM_BUTTON_CANCEL)
                        : ResourceHelper.getString(context, "dialog_button_cancel"), this)
                .setView(contentView);

        if (args.containsKey(PARAM_TITLE)) {
            adb.setTitle(args.getString(PARAM_TITLE));
        }

        final AlertDialog dlg = adb.create();
        // The settings button opens settings without dismissing the dialog
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, so the listener is
                // replaced here. The replacement skips AlertDialog's dismiss-after-click handling
                // for this button.
                Button positive = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
            }
        });

        return dlg;
    }

    /**
     * This covers explicit cancel() calls on the dialog; subscribers receive the same event as
     * from the negative button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        EventBus.getInstance().post(new InternetRequestDialogCancelEvent(getActivity()));
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // The negative button posts the cancel event, and AlertDialog dismisses the dialog
        // afterwards. The positive branch here is reached only before the onShow listener replaces
        // that button's handler.
        switch (button) {
            case Dialog.BUTTON_NEGATIVE:
                EventBus.getInstance().post(new InternetRequestDialogCancelEvent(getActivity()));
                break;

            case Dialog.BUTTON_POSITIVE:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    public static InternetRequestDialogFragment createDialog(int layoutId) {
        return createDialog(layoutId, null, null, null);
    }

    public static InternetRequestDialogFragment createDialog(int layoutId, String title) {
        return createDialog(layoutId, title, null, null);
    }

    /**
     * This overload differs from the two-argument one only by arity; here the title is null, so
     * the dialog has no title.
     */
    public static InternetRequestDialogFragment createDialog(int layoutId, String buttonSettings, String buttonCancel) {
        return createDialog(layoutId, null, buttonSettings, buttonCancel);
    }

    public static InternetRequestDialogFragment createDialog(int layoutId, String title, String buttonSettings, String buttonCancel) {
        Bundle args = new Bundle(4);
        args.putInt(PARAM_LAYOUT_ID, layoutId);

        // Example: createDialog(id, "", "Open", null) stores the layout id and the settings label
        // only. The dialog then has no title and takes its cancel label from the resource.
        if (title != null && title.length() != 0) {
            args.putString(PARAM_TITLE, title);
        }

        if (buttonSettings != null && buttonSettings.length() != 0) {
            args.putString(PARAM_BUTTON_SETTINGS, buttonSettings);
        }

        if (buttonCancel != null && buttonCancel.length() != 0) {
            args.putString(PARAM_BUTTON_CANCEL, buttonCancel);
        }

        InternetRequestDialogFragment fragment = new InternetRequestDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    // Required by TraceFieldInterface; no trace is kept
    @Override
    public void _nr_setTrace(Trace trace) {
    }

    /**
     * Each start is reported as activityStarted and paired with activityStopped in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
