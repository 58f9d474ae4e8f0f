// Stand-in for the legacy push client library's registrar (not served): no push service is
// reached; register makes a local registration id and hands it to the app's push service.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "push_registration";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_INSTALL_ID = "installId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /**
     * The stored registration id, or "" when the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Starts the app's push service with a registration result carrying the install's local id,
     * made once and kept, so every registration hands the same id; the service stores it and calls
     * onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        String id = prefs(context).getString(PROPERTY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(PROPERTY_INSTALL_ID, id).apply();
        }
        context.startService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setComponent(serviceOf(context))
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id));
    }

    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
    }

    /**
     * The service declared in the app's manifest that extends GCMBaseIntentService.
     */
    static ComponentName serviceOf(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                        return new ComponentName(context.getPackageName(), service.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No service extending GCMBaseIntentService in the manifest");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
