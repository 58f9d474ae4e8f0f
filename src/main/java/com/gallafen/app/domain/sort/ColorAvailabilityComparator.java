/*
 * Orders Color objects so available ones come before unavailable ones; two colors with the same
 * availability compare as equal.
 */
package com.gallafen.app.domain.sort;

import com.gallafen.app.domain.Color;

import java.util.Comparator;

public class ColorAvailabilityComparator implements Comparator<Color> {

    public int compare(Color object1, Color object2) {
        return object1.available == object2.available ? 0 : (object1.available ? -1 : 1);
    }
}
