/*
 * Fetches the favorite colors from the web service and copies them into the session with
 * setFavorites before returning them. The session and the delivered result therefore hold the same
 * array.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.App;
import com.gallafen.app.domain.Color;
import com.gallafen.app.service.WebService;

public class FavoritesLoader extends WebServiceTaskLoader<Color[]> {
    public FavoritesLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Color[] onRequest(Bundle arguments) throws Exception {
        Color[] favorites = WebService.getInstance().getFavoriteColors();
        App.getSession().setFavorites(favorites);
        return favorites;
    }
}
