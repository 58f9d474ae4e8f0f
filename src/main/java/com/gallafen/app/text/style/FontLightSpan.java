/*
 * Span that sets the light font asset on the paint for both measuring and drawing, so line widths
 * match the drawn glyphs.
 */
package com.gallafen.app.text.style;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontLightSpan extends MetricAffectingSpan {
	public void updateMeasureState(TextPaint p) {
        if (WidgetUtils.setFont(p, Constant.FONT_NAME_LIGHT)) {
        	// Subpixel text is turned on only when setFont succeeded; on a failed load the paint
        	// is left unchanged.
        	p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public void updateDrawState(TextPaint p) {
        if (WidgetUtils.setFont(p, Constant.FONT_NAME_LIGHT)) {
        	p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
