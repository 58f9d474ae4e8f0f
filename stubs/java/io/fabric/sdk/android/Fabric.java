// Stand-in for the crash-reporting SDK's kit loader (not served): starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
