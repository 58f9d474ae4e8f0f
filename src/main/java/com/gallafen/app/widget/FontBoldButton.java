/*
 * Button that applies the bold font asset from each of its constructors, so inflated and
 * code-created instances look the same.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontBoldButton extends Button {

	public FontBoldButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The result is ignored: if loading fails, the button keeps the typeface its attributes
		// and style gave it.
		WidgetUtils.setFont(this, Constant.FONT_NAME_BOLD);
	}

	public FontBoldButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		WidgetUtils.setFont(this, Constant.FONT_NAME_BOLD);
	}

	public FontBoldButton(Context context) {
		super(context);

		WidgetUtils.setFont(this, Constant.FONT_NAME_BOLD);
	}
	
}
