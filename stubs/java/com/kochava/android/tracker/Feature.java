// Stand-in for the install-attribution tracker SDK (not served): records nothing.
package com.kochava.android.tracker;

import android.content.Context;

public class Feature {

    public Feature(Context context, String appId) {
    }

    public void event(String name, String value) {
    }
}
