/*
 * Dialog event carrying an exception; a null id is stored as 0, so such events match only id 0.
 */
package com.pelderix.android.support.event;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class DialogErrorEvent extends DialogEvent {
	
	private final Exception error;
	
	public DialogErrorEvent(FragmentActivity activity, Integer id, Bundle args, Exception error) {
		super(activity, id != null ? id : 0, args);
		
		this.error = error;
	}
	
	public Exception getError() {
		return error;
	}

}
