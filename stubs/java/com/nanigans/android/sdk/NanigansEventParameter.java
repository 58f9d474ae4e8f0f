// Stand-in for the ad-attribution event SDK's event parameter (not served): keeps nothing.
package com.nanigans.android.sdk;

public class NanigansEventParameter {

    /**
     * Takes one value or an array of values (String[], Integer[], Double[]).
     */
    public NanigansEventParameter(String name, Object... values) {
    }
}
