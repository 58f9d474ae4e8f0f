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
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.util.ResourceHelper;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * A dialog fragment representing an alert dialog with retry and proceed actions
 * and which treats pressing the back button as a cancel.
 *
 * <p>When the retry button is pressed a correspondent {@link com.pelderix.android.support.event.DialogRetryEvent DialogRetryEvent} is posted.
 * When the proceed button is pressed or the dialog is cancelled a correspondent {@link com.pelderix.android.support.event.DialogCloseEvent DialogCloseEvent} is posted.</p>
 *
 */
@Instrumented
public class RetryDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, TraceFieldInterface {
    /**
     * Optional title for the dialog
     */
    public static final String PARAM_TITLE = "TITLE";

    /**
     * Optional error message
     */
    public static final String PARAM_MESSAGE = "MESSAGE";

    /**
     * Optional error message in HTML
     */
    public static final String PARAM_HTML_MESSAGE = "HTML_MESSAGE";

    /**
     * Optional text to show on RETRY button<p>
     * If not specified the value from "dialog_button_retry" resource is used
     */
    public static final String PARAM_BUTTON_RETRY = "BUTTON_RETRY";

    /**
     * Optional text to show on PROCEED button<p>
     * If not specified the value from "dialog_button_proceed" resource is used
     */
    public static final String PARAM_BUTTON_PROCEED = "BUTTON_PROCEED";

    /**
     * Optional name of the theme style attribute related to the dialog icon<p>
     * If specified and the style attribute is not found among the application's
     * attributes then the Android system attribute with the same name is used.
     */
    public static final String PARAM_ICON_ATTRIBUTE = "ICON_ATTRIBUTE";

    /**
     * Optional resource ID of the icon related to the dialog.<p>
     * Takes effect if {@link #PARAM_ICON_ATTRIBUTE} is not set or cannot be resolved
     */
    public static final String PARAM_ICON = "ICON";

    /**
     * Optional dialog related event ID to post in order to notify about
     * the dialog close action
     */
    public static final String PARAM_EVENT_ID = "EVENT_ID";

    /**
     * Optional arguments of the event to resend
     */
    public static final String PARAM_EVENT_ARGUMENTS = "EVENT_ARGUMENTS";

    /**
     * Builds the dialog from the fragment arguments only, so the arguments must be set before the
     * dialog is shown, as the createDialog factories do.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        Bundle args = getArguments();
        Activity context = getActivity();

        // The fragment must be cancelable too, otherwise the back key never reaches onCancel and
        // no DialogCloseEvent with the cancel flag is posted.
        setCancelable(true);

        // Retry maps to the positive button and proceed to the neutral one; onClick relies on this
        // mapping to choose which event to post.
        AlertDialog.Builder adb = new AlertDialog.Builder(context).setCancelable(true)
                .setPositiveButton(args.containsKey(PARAM_BUTTON_RETRY)
                                ? args.getString(PARAM_BUTTON_RETRY)
                                : ResourceHelper.getString(context, "dialog_button_retry")
                        , this)
                .setNeutralButton(args.containsKey(PARAM_BUTTON_PROCEED)
                                ? args.getString(PARAM_BUTTON_PROCEED)
                                : ResourceHelper.getString(context, "dialog_button_proceed")
                        , this);

        // The HTML flag is only stored when true, so the containsKey check keeps the plain text
        // path for dialogs created without it.
        if(args.containsKey(PARAM_HTML_MESSAGE) && args.getBoolean(PARAM_HTML_MESSAGE)){
            adb.setMessage(Html.fromHtml(args.getString(PARAM_MESSAGE)));
        } else {
            adb.setMessage(args.getString(PARAM_MESSAGE));
        }

        if(args.containsKey(PARAM_TITLE)) {
            adb.setTitle(args.getString(PARAM_TITLE));
        }

        // The icon attribute wins over PARAM_ICON; PARAM_ICON is used only when the attribute is
        // absent, resolves to 0 or is not set in the theme.
        if (args.containsKey(PARAM_ICON_ATTRIBUTE)) {
            Object iconAttr = args.get(PARAM_ICON_ATTRIBUTE);
            int iconId;
            // A String is looked up first among the application's attributes and then among the
            // system attributes with the same name.
            if(iconAttr instanceof String){
                iconId = ResourceHelper.getAttrId(context, (String)iconAttr);
                if(iconId == 0){
                    iconId = ResourceHelper.getSysAttrId(context, (String)iconAttr);
                }
            } else if(iconAttr instanceof Number) {
                iconId = ((Number)iconAttr).intValue();
            } else {
                // Any other type is rejected so a wrong argument fails when the dialog is created
                // instead of showing no icon.
                throw new IllegalArgumentException("Unsupported param type: PARAM_ICON_ATTRIBUTE");
            }
            TypedValue out = new TypedValue();
            // The attribute is resolved against the current activity theme, so the icon follows
            // the theme; a theme without it falls back to PARAM_ICON too.
            if (iconId != 0 && context.getTheme().resolveAttribute(iconId, out, true)) {
                adb.setIcon(out.resourceId);
            } else if (args.containsKey(PARAM_ICON)) {
                adb.setIcon(args.getInt(PARAM_ICON));
            }
        } else if (args.containsKey(PARAM_ICON)) {
            adb.setIcon(args.getInt(PARAM_ICON));
        }

        return adb.create();
    }

    /**
     * Only retry and proceed post events; without PARAM_EVENT_ID nothing is posted and the dialog
     * just closes.
     */
    @Override
    public void onClick(DialogInterface dialog, int button) {
        if(getArguments().containsKey(PARAM_EVENT_ID)) {
            switch (button){
                case DialogInterface.BUTTON_POSITIVE:
                    EventBus.getInstance().post(new DialogRetryEvent(getActivity()
                        , getArguments().getInt(PARAM_EVENT_ID)
                        , getArguments().getBundle(PARAM_EVENT_ARGUMENTS)));
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    EventBus.getInstance().post(new DialogCloseEvent(getActivity()
                        , getArguments().getInt(PARAM_EVENT_ID)
                        , getArguments().getBundle(PARAM_EVENT_ARGUMENTS), false));
                    break;
            }
        }
    }

    /**
     * Emulates onClick action for {@link DialogInterface#BUTTON_NEUTRAL} button
     * for back key click.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getArguments().containsKey(PARAM_EVENT_ID)) {
            // The true flag marks a cancel; the event carries the same ID and arguments as the
            // proceed button.
            EventBus.getInstance().post(new DialogCloseEvent(getActivity(), getArguments().getInt(PARAM_EVENT_ID), getArguments().getBundle(PARAM_EVENT_ARGUMENTS), true));
        }
    }

    public static RetryDialogFragment createDialog(int closeEventId, String message) {
        return createDialog(closeEventId, null, null, message, false, null, null);
    }

    public static RetryDialogFragment createDialog(int closeEventId, Bundle eventArgs, String message) {
        return createDialog(closeEventId, eventArgs, null, message, false, null, null);
    }

    public static RetryDialogFragment createDialog(int closeEventId, String message, boolean htmlMsg) {
        return createDialog(closeEventId, null, null, message, htmlMsg, null, null);
    }

    public static RetryDialogFragment createDialog(int closeEventId, Bundle eventArgs, String message, boolean htmlMsg) {
        return createDialog(closeEventId, eventArgs, null, message, htmlMsg, null, null);
    }

    public static RetryDialogFragment createDialog(int closeEventId, String title, String message) {
        return createDialog(closeEventId, null, title, message, false, null, null);
    }

    public static RetryDialogFragment createDialog(int closeEventId, Bundle eventArgs, String title, String message) {
        return createDialog(closeEventId, eventArgs, title, message, false, null, null);
    }

    public static RetryDialogFragment createDialog(int closeEventId, String title, String message, boolean htmlMsg) {
        return createDialog(closeEventId, null, title, message, htmlMsg, null, null);
    }

    public static RetryDialogFragment createDialog(int closeEventId, Bundle eventArgs, String title, String message, boolean htmlMsg) {
        return createDialog(closeEventId, eventArgs, title, message, htmlMsg, null, null);
    }

    /**
     * Empty or null title and button texts are not stored, so onCreateDialog falls back to the
     * default resources for them.
     */
    public static RetryDialogFragment createDialog(int closeEventId, Bundle eventArgs, String title, String message
            , boolean htmlMsg, String btnRetryTxt, String btnProceedTxt) {
        // The initial capacity is a sizing hint only; the bundle grows if more keys are added.
        Bundle args = new Bundle(6);

        if(title != null && title.length() != 0) {
            args.putString(PARAM_TITLE, title);
        }
        args.putString(PARAM_MESSAGE, message);
        if(htmlMsg) {
            args.putBoolean(PARAM_HTML_MESSAGE, htmlMsg);
        }
        if(btnRetryTxt != null && btnRetryTxt.length() != 0) {
            args.putString(PARAM_BUTTON_RETRY, btnRetryTxt);
        }
        if(btnProceedTxt != null && btnProceedTxt.length() != 0) {
            args.putString(PARAM_BUTTON_PROCEED, btnProceedTxt);
        }
        // The event ID is always stored, so dialogs from these factories always post events.
        args.putInt(PARAM_EVENT_ID, closeEventId);
        if (eventArgs != null) {
            args.putBundle(PARAM_EVENT_ARGUMENTS, eventArgs);
        }

        RetryDialogFragment fragment = new RetryDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RetryDialogFragment createErrorDialog(int closeEventId, String message) {
        return createErrorDialog(closeEventId, null, null, message, false, null, null);
    }

    public static RetryDialogFragment createErrorDialog(int closeEventId, Bundle eventArgs, String message) {
        return createErrorDialog(closeEventId, eventArgs, null, message, false, null, null);
    }

    public static RetryDialogFragment createErrorDialog(int closeEventId, String message, boolean htmlMsg) {
        return createErrorDialog(closeEventId, null, null, message, htmlMsg, null, null);
    }

    public static RetryDialogFragment createErrorDialog(int closeEventId, Bundle eventArgs, String message, boolean htmlMsg) {
        return createErrorDialog(closeEventId, eventArgs, null, message, htmlMsg, null, null);
    }

    public static RetryDialogFragment createErrorDialog(int closeEventId, String title, String message) {
        return createErrorDialog(closeEventId, null, title, message, false, null, null);
    }

    public static RetryDialogFragment createErrorDialog(int closeEventId, Bundle eventArgs, String title, String message) {
        return createErrorDialog(closeEventId, eventArgs, title, message, false, null, null);
    }

    public static RetryDialogFragment createErrorDialog(int closeEventId, String title, String message, boolean htmlMsg) {
        return createErrorDialog(closeEventId, null, title, message, htmlMsg, null, null);
    }

    public static RetryDialogFragment createErrorDialog(int closeEventId, Bundle eventArgs, String title, String message, boolean htmlMsg) {
        return createErrorDialog(closeEventId, eventArgs, title, message, htmlMsg, null, null);
    }

    /**
     * Same as createDialog, plus the theme's alertDialogIcon with the system alert drawable as
     * fallback.
     */
    public static RetryDialogFragment createErrorDialog(int closeEventId, Bundle eventArgs, String title, String message
            , boolean htmlMsg, String btnRetryTxt, String btnProceedTxt) {
        RetryDialogFragment fragment = createDialog(closeEventId, eventArgs, title, message, htmlMsg, btnRetryTxt, btnProceedTxt);
        fragment.getArguments().putString(PARAM_ICON_ATTRIBUTE, "alertDialogIcon");
        fragment.getArguments().putInt(PARAM_ICON, android.R.drawable.ic_dialog_alert);
        return fragment;
    }

    // Required by TraceFieldInterface; no trace is kept
    @Override
    public void _nr_setTrace(Trace trace) {
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reports start and stop to the New Relic state monitor so dialog visibility is counted as
        // activity foreground time.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
