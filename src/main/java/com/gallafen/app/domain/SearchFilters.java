package com.gallafen.app.domain;

import java.util.ArrayList;

/**
 * Groups the category, brand and size lists used for search filtering; the lists are stored by
 * reference, not copied.
 */
public class SearchFilters {
    public final ArrayList<SearchCategory> categories;
    public final ArrayList<String> brands;
    public final ArrayList<String> sizes;

    public SearchFilters(ArrayList<SearchCategory> categories, ArrayList<String> brands, ArrayList<String> sizes) {
        this.categories = categories;
        this.brands = brands;
        this.sizes = sizes;
    }
}
