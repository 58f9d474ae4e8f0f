/*
 * Loads typefaces from the app's fonts asset folder, caches them by file name, and applies them to
 * a TextView or a Paint. Each setter returns whether a typeface was applied, and every cache
 * access happens inside getFont under the class lock.
 */
package com.gallafen.app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.pelderix.android.util.Logger;
import com.gallafen.app.App;

import java.util.HashMap;

public class WidgetUtils {
	private static final String LOG_TAG = "WidgetUtils";
	
	// implement simple cache of created font instances
	private static final HashMap<String, Typeface> fontsCache = new HashMap<String, Typeface>(8);
	
	
	public static synchronized boolean setFont(TextView view, String fontFileName) {
		Typeface font = getFont(fontFileName);

		if (font != null) {
			view.setTypeface(font);
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This overload takes no lock of its own; the cache is read and written only inside getFont,
	 * which holds the class lock.
	 */
	public static boolean setFont(Paint paint, String fontFileName) {
		Typeface font = getFont(fontFileName);

		if (font != null) {
			paint.setTypeface(font);
			
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only fonts that loaded are cached, so a name that failed is tried again on every later call,
	 * and each failure that throws is logged and returns null.
	 */
	private static synchronized Typeface getFont(String fontName) {
		Typeface result = fontsCache.get(fontName);
		
		if (result == null) {
			try {
				result = Typeface.createFromAsset(App.getInstance().getAssets(),
						"fonts/" + fontName);
	
				if (result != null) {
					fontsCache.put(fontName, result);
				}
			} catch (Exception ex) {
				Logger.error(LOG_TAG, "failed to load font from assets: " + fontName, ex);
			}
		}
		
		return result;
	}
	
}
