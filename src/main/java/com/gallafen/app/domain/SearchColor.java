package com.gallafen.app.domain;

/**
 * A Color for search hits that adds brand and category. minPrice and minMsrp each fill two
 * superclass slots, and a null or empty image becomes an empty array, otherwise a one-element
 * array.
 */
public class SearchColor extends Color {

    public final String brand;
    public final Category category;

    public SearchColor(int colorId, int productId, String name, String title, boolean available, int minPrice, int maxPrice, int minMsrp, int maxMsrp, String image, Sku[] skus, String brand, Category category) {
        super(colorId, productId, name, title, "", available, 0, 0, minPrice, minPrice, maxPrice, minMsrp, minMsrp, maxMsrp, image == null || image.length() == 0 ? new String[]{} : new String[]{image}, skus);
        this.brand = brand;
        this.category = category;
    }
}
