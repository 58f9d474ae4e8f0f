/*
 * Sorts SearchCategory objects by calling compareTo on their name fields; a null name on the left
 * side throws NullPointerException.
 */
package com.gallafen.app.domain.sort;

import com.gallafen.app.domain.SearchCategory;

import java.util.Comparator;

public class SearchCategoryComparator implements Comparator<com.gallafen.app.domain.SearchCategory> {

    public int compare(SearchCategory lhs, SearchCategory rhs) {
        return lhs.name.compareTo(rhs.name);
    }
}
