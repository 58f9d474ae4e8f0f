/*
 * Orders Color objects by ascending offerPosition, so positions 2 and 5 give -1 and equal
 * positions give 0.
 */
package com.gallafen.app.domain.sort;

import com.gallafen.app.domain.Color;

import java.util.Comparator;

public class ColorOfferPositionComparator implements Comparator<Color> {

    public int compare(Color object1, Color object2) {
        return object1.offerPosition < object2.offerPosition ? -1
                : object1.offerPosition == object2.offerPosition ? 0 : 1;
    }
}
