/*
 * Keeps the recent-query suggestions shown by the system search box. The constructor registers
 * AUTHORITY and MODE with the provider, and saveRecentQuery records a query through
 * SearchRecentSuggestions using the same pair, so both use one store.
 */
package com.gallafen.app.provider;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class SearchSuggestProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.gallafen.app.provider.SearchSuggestProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

    public static void saveRecentQuery(Context context, String query) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, AUTHORITY, MODE);
        // The second argument is null because DATABASE_MODE_QUERIES stores only the query text,
        // with no second display line.
        suggestions.saveRecentQuery(query, null);
    }
}
