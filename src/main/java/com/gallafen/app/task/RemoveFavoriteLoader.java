/*
 * Removes a color from the favorites on the server and returns the color's id, so the receiver can
 * tell which color was removed.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Color;
import com.gallafen.app.service.WebService;

public class RemoveFavoriteLoader extends WebServiceTaskLoader<Integer> {
    private static final String PARAM_COLOR_ID = "colorId";

    public static Bundle createArguments(Color color) {
        Bundle arguments = new Bundle(1);
        // Only the color's id goes into the Bundle; the Color object itself is not stored.
        arguments.putInt(PARAM_COLOR_ID, color.id);
        return arguments;
    }

    public RemoveFavoriteLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Integer onRequest(Bundle arguments) throws Exception {
        int colorId = arguments.getInt(PARAM_COLOR_ID);
        WebService.getInstance().removeFavoriteColor(colorId);
        return colorId;
    }
}
