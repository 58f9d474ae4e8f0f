/*
 * Fetches the available search filters from the web service. It takes no arguments and changes no
 * session state.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.SearchFilters;
import com.gallafen.app.service.WebService;

public class SearchFiltersLoader extends WebServiceTaskLoader<SearchFilters> {
    public SearchFiltersLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected SearchFilters onRequest(Bundle arguments) throws Exception {
        return WebService.getInstance().getSearchFilters();
    }
}
