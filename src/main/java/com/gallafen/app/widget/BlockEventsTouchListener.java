/*
 * Consumes every touch event, so the view's own touch handling never runs.
 */
package com.gallafen.app.widget;

import android.view.MotionEvent;
import android.view.View;

public class BlockEventsTouchListener implements View.OnTouchListener {
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
