package com.pelderix.android.support.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * BlockEventsTouchListener blocks the MotionEvent from being propagated further
 *
 * This is useful when disabling views, but still finding that they respond to their default touch events
 */
public class BlockEventsTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch event, so the view's own touch handling never runs.
		return true;
	}
}
