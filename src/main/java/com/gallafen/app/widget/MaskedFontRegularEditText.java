/*
 * A masked input field from the maskedEditText library that passes itself to WidgetUtils.setFont
 * in each constructor, notifies one optional TextChangeListener after each edit, and can return
 * its text reduced to digits.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class MaskedFontRegularEditText extends MaskedEditText {

    private TextChangeListener listener;

    public MaskedFontRegularEditText(Context context) {
        super(context);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
    }

    public MaskedFontRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
    }

    public MaskedFontRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WidgetUtils.setFont(this, Constant.FONT_NAME_REGULAR);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The library's own afterTextChanged runs first, so the listener is told of the change
        // only after that handling has finished.
        super.afterTextChanged(editable);
        if (listener != null)
            listener.onTextChanged(this);
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.listener = textChangeListener;
    }

    /**
     * Keeps only characters that Character.isDigit accepts, which drops the mask literals: "(12)
     * 34-5" gives "12345", and empty text gives an empty string.
     */
    public String getDigitsText() {
        StringBuilder sb = new StringBuilder(getText().length());
        for (int i = 0; i < getText().length(); i++) {
            char c = getText().charAt(i);
            if (Character.isDigit(c))
                sb.append(c);
        }
        return sb.toString();
    }
}
