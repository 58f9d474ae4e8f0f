// Stand-in for the analytics SDK e-commerce action (not served): the setters chain and keep nothing.
package com.google.android.gms.analytics.ecommerce;

/**
 * Drops the action and, unlike the SDK class, the setters below store nothing for the hit.
 */
public class ProductAction {

    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";

    public ProductAction(String action) {
    }

    public ProductAction setProductActionList(String list) {
        return this;
    }

    public ProductAction setCheckoutOptions(String options) {
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        return this;
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return this;
    }
}
