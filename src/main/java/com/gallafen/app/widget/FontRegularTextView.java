/*
 * A TextView that, whichever of its three constructors runs, hands itself to WidgetUtils.setFont
 * with the regular-font constant, so instances inflated from layouts and those built in code are
 * treated alike; it adds no other behaviour.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontRegularTextView extends TextView {

    public FontRegularTextView(Context context) {
        super(context);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
    }

    public FontRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);

    }

    public FontRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);

    }
}
