/*
 * Dialog event posted when a dialog closes; cancelled is true for a cancel and false when its
 * button was pressed.
 */
package com.pelderix.android.support.event;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class DialogCloseEvent extends DialogEvent {
	
	private final boolean cancelled;
	
	public DialogCloseEvent(FragmentActivity activity, int id, Bundle args, boolean cancelled) {
		super(activity, id, args);
		
		this.cancelled = cancelled;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

}
