/*
 * Span that puts the regular font asset on the paint for both measuring and drawing, so measured
 * widths match what is drawn.
 */
package com.gallafen.app.text.style;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.gallafen.app.Constant;
import com.gallafen.app.util.WidgetUtils;

public class FontRegularSpan extends MetricAffectingSpan {
	public void updateMeasureState(TextPaint p) {
        if (WidgetUtils.setFont(p, Constant.FONT_NAME_REGULAR)) {
        	// If the asset failed to load, setFont returns false and neither the typeface nor the
        	// subpixel flag changes.
        	p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public void updateDrawState(TextPaint p) {
        if (WidgetUtils.setFont(p, Constant.FONT_NAME_REGULAR)) {
        	p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
