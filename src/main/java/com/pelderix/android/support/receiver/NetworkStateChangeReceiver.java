/*
 * Forwards connectivity changes to a Handler. register creates a receiver for the
 * connectivity-change broadcast. onReceive sends the stored message id only when an active network
 * exists and is connected.
 */
package com.pelderix.android.support.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    /**
     * The handler and the message what value to send each time a broadcast finds a connected
     * network.
     */
    private final Handler handler;
    private final int messageId;

    private NetworkStateChangeReceiver(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            // An empty message carries only the what value, so no network details reach the
            // handler.
            handler.sendEmptyMessage(messageId);
        }
    }

    public static NetworkStateChangeReceiver register(Context context, Handler handler, int messageId) {
        NetworkStateChangeReceiver rc = new NetworkStateChangeReceiver(handler, messageId);
        // Registers on the given context; the returned instance is the object that
        // Context.unregisterReceiver needs in order to remove it.
        context.registerReceiver(rc, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return rc;
    }
}
