/*
 * Orders Color objects by price from lowest to highest: prices 10 and 20 give -1, and equal prices
 * give 0.
 */
package com.gallafen.app.domain.sort;

import com.gallafen.app.domain.Color;

import java.util.Comparator;

public class ColorPriceAscComparator implements Comparator<Color> {

    @Override
    public int compare(Color object1, Color object2) {
        return object1.price < object2.price ? -1 : (object1.price == object2.price) ? 0 : 1;
    }
}
