// Stand-in for the legacy push client library's receiver (not served): passes a push broadcast
// on to the app's push service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setComponent(GCMRegistrar.serviceOf(context)));
    }
}
