/*
 * Radio button that sets the bold font asset in every constructor, after the superclass has
 * applied its attributes and style.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontBoldRadioButton extends RadioButton {

	public FontBoldRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Runs after super, so when the asset loads it overrides any typeface set through XML
		// attributes; on failure the styled typeface stays.
		WidgetUtils.setFont(this, Constant.FONT_NAME_BOLD);
	}

	public FontBoldRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		WidgetUtils.setFont(this, Constant.FONT_NAME_BOLD);
	}

	public FontBoldRadioButton(Context context) {
		super(context);

		WidgetUtils.setFont(this, Constant.FONT_NAME_BOLD);
	}
	
}
