/*
 * Fetches one product from the web service by the integer id that createArguments stores in the
 * Bundle.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.gallafen.app.domain.Product;
import com.gallafen.app.service.WebService;

public class ProductLoader extends WebServiceTaskLoader<Product> {
    private static final String PARAM_PRODUCT_ID = "productId";

    public static Bundle createArguments(int productId) {
        Bundle arguments = new Bundle(1);
        arguments.putInt(PARAM_PRODUCT_ID, productId);
        return arguments;
    }

    public ProductLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Product onRequest(Bundle arguments) throws Exception {
        // getInt falls back to 0 if the productId key is missing, so product 0 is requested rather
        // than the call failing.
        return WebService.getInstance().getProduct(arguments.getInt(PARAM_PRODUCT_ID));
    }
}
