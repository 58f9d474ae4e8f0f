/*
 * Adds a color to the user's favorites on the server. The color travels in the Bundle that
 * createArguments builds.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Color;
import com.gallafen.app.service.WebService;

public class AddFavoriteLoader extends WebServiceTaskLoader<Integer> {

    public static Bundle createArguments(Color color) {
        final Bundle args = new Bundle(1);
        args.putParcelable("color", color);
        return args;
    }

    public AddFavoriteLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Integer onRequest(Bundle args) throws Exception {
        Color color = args.getParcelable("color");
        WebService.getInstance().addFavoriteColor(color);
        // Returns the color's id so the caller can tell which color was added.
        return color.id;
    }

}
