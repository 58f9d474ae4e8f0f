/*
 * Base for dialog events posted on the bus, holding the activity, numeric id and argument bundle
 * of the dialog. The match methods let subscribers filter events, and they compare activities by
 * reference, not with equals.
 */
package com.pelderix.android.support.event;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class DialogEvent {
	
	protected final FragmentActivity activity;
	protected final int id;
	protected final Bundle args;
	
	protected DialogEvent(FragmentActivity activity, int id, Bundle args) {
		this.activity = activity;
		this.id = id;
		this.args = args;
	}
	
	public FragmentActivity getActivity() {
		return activity;
	}

	public int getId() {
		return id;
	}

	public Bundle getArguments() {
		return args;
	}

	public boolean match(int id) {
		return this.id == id;
	}
	
	public boolean match(FragmentActivity activity) {
		return this.activity == activity;
	}
	
	public boolean match(FragmentActivity activity, int id) {
		return this.activity == activity && this.id == id;
	}

}
