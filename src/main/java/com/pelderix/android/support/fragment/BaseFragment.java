/*
 * Base fragment that owns a Handler calling back into itself, plus checks for whether its activity
 * and view can still be used. The handler is created in the constructor, so it uses the looper of
 * the constructing thread. handleMessage returns false until a subclass overrides it. Start and
 * stop are reported to the monitoring agent.
 */
package com.pelderix.android.support.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BaseFragment extends Fragment implements Handler.Callback, TraceFieldInterface {
	
	protected Handler handler;
	
	public BaseFragment() {
		super();
		handler = new Handler(this);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	public void scheduleTask(Runnable task) {
		handler.post(task);
	}
	
	protected boolean isActivityValid() {
		
		Activity activity = getActivity();
		
		// The activity must exist, not be finishing, not be restricted, and on API 11 or later not
		// be recreating for a configuration change; the version check guards
		// isChangingConfigurations, which those API levels provide.
		return(activity != null && !activity.isFinishing() && !activity.isRestricted() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !activity.isChangingConfigurations()));
		
	}
	
	protected boolean isFragmentValid() {
		// Also requires that the fragment's view has been created.
		return this.getView() != null && isActivityValid();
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
