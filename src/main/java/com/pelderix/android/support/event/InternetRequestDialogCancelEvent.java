/*
 * Event tied to one activity; match uses equals on the stored activity, so the event must be built
 * with a non-null activity.
 */
package com.pelderix.android.support.event;

import android.app.Activity;

public class InternetRequestDialogCancelEvent {
	
	private Activity activity;
	
	public InternetRequestDialogCancelEvent(Activity activity) {
		this.activity = activity;
	}
	
	public boolean match(Activity activity) {
		return this.activity.equals(activity);
	}

}
