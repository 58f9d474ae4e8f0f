/*
 * Registers the device for push messages and shows incoming ones. onOtherIntent checks the device
 * and manifest, then either asks for a registration id or forwards the one already stored;
 * onRegistered forwards a newly issued id. Both paths meet in pushRegistrationId, which checks the
 * shared Session flags so the id goes to the server until one send succeeds while signed in.
 * onMessage builds a notification from the message and data extras.
 */
package com.gallafen.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.gallafen.app.App;
import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.activity.MainActivity;
import com.gallafen.app.domain.Session;
import com.gallafen.app.exception.WebServiceException;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.pelderix.android.util.Logger;

/**
 * Push service: started with no action by MainActivity and Session, it registers the device and
 * hands the registration id to the shop server once per signed-in user; a push message is shown
 * as a notification that opens its data link, or the main screen when it has none.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String LOG_TAG = "GCMIntentService";

    public GCMIntentService() {
        // The sender id from resources goes to the base class, and the same string is used again
        // when registering in onOtherIntent.
        super(App.getResourceString(R.string.gcm_id));
    }

    @Override
    protected void onOtherIntent(Context context, Intent intent) {
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        // No stored id yet; registering answers later through onRegistered, which then pushes the
        // new id.
        if (registrationId.length() == 0) {
            GCMRegistrar.register(context, App.getResourceString(R.string.gcm_id));
        } else {
            pushRegistrationId(registrationId);
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        pushRegistrationId(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onError(Context context, String errorId) {
        Logger.error(LOG_TAG, "registration failed: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        final String message = intent.getStringExtra(Constant.NOTIFICATION_MESSAGE_KEY);
        final String data = intent.getStringExtra(Constant.NOTIFICATION_DATA_KEY);

        // A data link is opened with ACTION_VIEW restricted to this package, so only this app's
        // activities can take it.
        final Intent openIntent = data != null
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setPackage(context.getPackageName())
                : new Intent(context, MainActivity.class);

        // setAutoCancel removes the notification when it is tapped. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras. The fixed tag and
        // id make each new message replace the previous notification instead of stacking.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(LOG_TAG, 0, builder.build());
    }

    private void pushRegistrationId(final String registrationId) {
        final Session session = App.getSession();
        // Skips when nobody is signed in or the id was already sent. The pushed flag is set only
        // after the server call returns, so a failure leaves it for the next start to retry.
        if (session.isUserLogged() && !session.isGcmIdPushed()) {
            try {
                WebService.getInstance().registerDevice(registrationId);
                session.setGcmIdPushed();
            } catch (WebServiceException e) {
                Logger.error(LOG_TAG, "failed to push the registration id", e);
            }
        }
    }
}
