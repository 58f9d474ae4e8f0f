/*
 * Button that applies the regular font asset from every constructor, taking the typeface from the
 * shared WidgetUtils cache.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontRegularButton extends Button {

	public FontRegularButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Applied after super, so a loaded font replaces any typeface from attributes or style; if
		// loading fails the button keeps it.
		WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
	}

	public FontRegularButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
	}

	public FontRegularButton(Context context) {
		super(context);

		WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
	}
	
}
