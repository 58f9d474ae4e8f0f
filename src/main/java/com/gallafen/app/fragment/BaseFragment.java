/*
 * Common fragment base. It owns a Handler that calls back into the fragment, offers checks on
 * whether the host activity and the view can still be used, and reports start and stop to the New
 * Relic ApplicationStateMonitor.
 */
package com.gallafen.app.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.gallafen.app.activity.BaseActivity;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class BaseFragment extends Fragment implements Handler.Callback, TraceFieldInterface {

    /**
     * Built with the Looper of the thread that creates the fragment. Its messages reach
     * handleMessage, which subclasses override. The default returns false, so the Handler falls
     * back to its own handling.
     */
    protected Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    protected boolean isActivityValid() {
        Activity activity = getActivity();
        // A BaseActivity decides for itself. Any other activity is valid only while it is neither
        // finishing nor changing configuration, and a null activity is never valid.
        return activity != null && activity instanceof BaseActivity
                ? ((BaseActivity) activity).isActivityValid()
                : activity != null && !activity.isFinishing() && !activity.isChangingConfigurations();
    }

    protected boolean isFragmentValid() {
        // True only while the fragment is attached, has a created view, and sits in a valid
        // activity. Callbacks that arrive later should check this before touching views.
        return !isDetached() && getView() != null && isActivityValid();
    }

    // Required by TraceFieldInterface; no trace is kept
    @Override
    public void _nr_setTrace(Trace trace) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with activityStopped in onStop, so every start reported to the monitor is later
        // matched by a stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();

        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
