/*
 * Text view that sets the light font asset in each constructor, using the typeface cached by
 * WidgetUtils after the first successful load.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontLightTextView extends TextView {

	public FontLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Runs after super has read the attributes, so a loaded font wins over an XML typeface; a
		// failed load changes nothing.
		WidgetUtils.setFont(this, Constant.FONT_NAME_LIGHT);
	}

	public FontLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		WidgetUtils.setFont(this, Constant.FONT_NAME_LIGHT);
	}

	public FontLightTextView(Context context) {
		super(context);

		WidgetUtils.setFont(this, Constant.FONT_NAME_LIGHT);
	}
	
}
