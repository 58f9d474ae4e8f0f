package com.gallafen.app.domain;

import java.util.ArrayList;

/**
 * Extends the filter lists with a Pager of SearchColor hits, so one object carries both.
 */
public class SearchResults extends SearchFilters {
    public final Pager<SearchColor> items;

    public SearchResults(ArrayList<SearchCategory> categories, ArrayList<String> brands, ArrayList<String> sizes, Pager<SearchColor> items) {
        super(categories, brands, sizes);
        this.items = items;
    }
}
