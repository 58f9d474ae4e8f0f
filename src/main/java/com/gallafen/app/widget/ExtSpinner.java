package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner extended with ability to explicitly force drop-down list to hide. 
 */
public class ExtSpinner extends Spinner {
	public ExtSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExtSpinner(Context context) {
		super(context);
	}

	public ExtSpinner(Context context, int mode) {
		super(context, mode);
	}

	public ExtSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
	}
	
	public void hideDropDown() {
		// detaching and reattaching the view dismisses its open drop-down popup
		onDetachedFromWindow();
		onAttachedToWindow();
	}
	
}
