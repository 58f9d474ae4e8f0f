/*
 * Span that switches the paint to the bold font asset both when text is measured and when it is
 * drawn, so the measured widths match the drawn text.
 */
package com.gallafen.app.text.style;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontBoldSpan extends MetricAffectingSpan {
	public void updateMeasureState(TextPaint p) {
        if (WidgetUtils.setFont(p, Constant.FONT_NAME_BOLD)) {
        	// Subpixel positioning is added only if the font loaded; otherwise the paint keeps its
        	// typeface and flags.
        	p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public void updateDrawState(TextPaint p) {
        if (WidgetUtils.setFont(p, Constant.FONT_NAME_BOLD)) {
        	p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
