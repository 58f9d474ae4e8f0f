/*
 * An EditText that, in each of its three constructors, passes itself and the regular-font constant
 * to WidgetUtils.setFont, and reports every text change to one optional TextChangeListener.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontRegularEditText extends EditText{

    /**
     * The single registered listener stays null until setTextChangeListener is called, and a later
     * call replaces it rather than adding a second one.
     */
    private TextChangeListener listener;

    public FontRegularEditText(Context context) {
        super(context);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
    }

    public FontRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
    }

    public FontRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // With no listener set, text changes are simply not reported.
        if (listener != null)
            listener.onTextChanged(this);
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.listener = textChangeListener;
    }
}
