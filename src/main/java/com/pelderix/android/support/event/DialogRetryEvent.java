/*
 * Dialog event that adds nothing to the activity, id and arguments of its base.
 */
package com.pelderix.android.support.event;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class DialogRetryEvent extends DialogEvent {
	
	public DialogRetryEvent(FragmentActivity activity, int id, Bundle args) {
		super(activity, id, args);
	}

}
