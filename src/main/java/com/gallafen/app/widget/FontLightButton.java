/*
 * Button that applies the light font asset from every constructor, drawing it from the shared
 * WidgetUtils cache once it has loaded.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontLightButton extends Button {

	public FontLightButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Called after super so it replaces a typeface from XML attributes; a failed load leaves
		// that typeface in place.
		WidgetUtils.setFont(this, Constant.FONT_NAME_LIGHT);
	}

	public FontLightButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		WidgetUtils.setFont(this, Constant.FONT_NAME_LIGHT);
	}

	public FontLightButton(Context context) {
		super(context);

		WidgetUtils.setFont(this, Constant.FONT_NAME_LIGHT);
	}
	
}
