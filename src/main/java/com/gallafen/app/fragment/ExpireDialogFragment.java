/*
 * Shows a dialog that cannot be cancelled, reporting how many whole minutes remain before the
 * session's order expires, or a fixed message once none are left. The view button opens the cart,
 * unless the host already is the cart, and then dismisses; the close button only dismisses.
 * onStart and onStop report to the agent's ApplicationStateMonitor.
 */
package com.gallafen.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.activity.CartActivity;
import com.gallafen.app.widget.BackCancelDialog;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class ExpireDialogFragment extends DialogFragment implements View.OnClickListener, TraceFieldInterface {

    public ExpireDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);

        int minutesLeft = 0;

        if (App.getSession().getOrder() != null) {
            // Milliseconds left until the order's expiration date; with no order, minutesLeft
            // stays 0.
            final float delta = App.getSession().getOrder().expirationDate - System.currentTimeMillis();

            // Negative time is clamped to 0 before rounding, so 1.5 minutes left shows 2, and
            // anything at or below 0.5 shows the expiring-now message.
            minutesLeft = Math.round(Math.max(0.0f, delta / Constant.MILLISECONDS_IN_1_MINUTE)); // minutes
        }

        final BackCancelDialog dialog = new BackCancelDialog(this.getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_expire);

        if (minutesLeft > 0) {
            ((TextView)dialog.findViewById(R.id.dialog_expire_message)).setText(
                this.getString(R.string.dialog_expire_message, this.getResources().getQuantityString(
                    R.plurals.dialog_expire_minutes, minutesLeft, minutesLeft)));
        } else {
            ((TextView)dialog.findViewById(R.id.dialog_expire_message)).setText(R.string.dialog_expire_message_now);
        }

        dialog.findViewById(R.id.dialog_expire_close).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_expire_view).setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break: after possibly opening the cart, control falls through to dismiss the
            // dialog.
            case R.id.dialog_expire_view: {
                // Skips starting the cart when the host already is CartActivity, so a second copy
                // is not stacked on top.
                if (!(this.getActivity() instanceof CartActivity)) {
                    this.startActivity(new Intent(this.getActivity(), CartActivity.class));
                }
            }
            case R.id.dialog_expire_close: {
                this.dismiss();

                break;
            }
        }
    }

    // Required by TraceFieldInterface; no trace is kept
    @Override
    public void _nr_setTrace(Trace trace) {
    }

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
