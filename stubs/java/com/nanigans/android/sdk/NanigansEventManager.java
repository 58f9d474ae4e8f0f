// Stand-in for the ad-attribution event SDK (not served): records nothing.
package com.nanigans.android.sdk;

import android.content.Context;

public class NanigansEventManager {

    public enum TYPE { USER, PURCHASE }

    private static final NanigansEventManager INSTANCE = new NanigansEventManager();

    public static NanigansEventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every method below ignores its arguments and sends nothing, unlike the SDK, which reports
     * events.
     */
    public void onActivityCreate(Context context, String facebookAppId, int appId) {
    }

    public void onDestroy() {
    }

    public void trackAppLaunch() {
    }

    public void trackUserLogin(String userId) {
    }

    public void trackUserRegistration(String userId) {
    }

    public void trackAddToCart(float value, String sku, double quantity, NanigansEventParameter... parameters) {
    }

    public void trackNanigansEvent(TYPE type, String name, NanigansEventParameter... parameters) {
    }
}
