// Stand-in for the analytics SDK e-commerce product (not served): the setters chain and keep nothing.
package com.google.android.gms.analytics.ecommerce;

public class Product {

    public Product setId(String id) {
        return this;
    }

    public Product setName(String name) {
        return this;
    }

    public Product setCategory(String category) {
        return this;
    }

    public Product setBrand(String brand) {
        return this;
    }

    public Product setVariant(String variant) {
        return this;
    }

    public Product setQuantity(int quantity) {
        return this;
    }

    public Product setPrice(double price) {
        return this;
    }
}
