// Stand-in for the legacy push client library's base service (not served): dispatches the
// registration and message intents to the subclass, and hands it every other intent.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    /**
     * The sender ids are not used: no push service is reached.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMBaseIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    /**
     * Never called here: the stand-in has no way to unregister.
     */
    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /**
     * Receives any intent that is neither a registration result nor a message, e.g. the app's own
     * start with no action.
     */
    protected abstract void onOtherIntent(Context context, Intent intent);

    /**
     * A registration result stores its id and goes to onRegistered (onError when it has none), a
     * message goes to onMessage, and anything else to onOtherIntent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            } else {
                onError(this, intent.getStringExtra("error"));
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        } else {
            onOtherIntent(this, intent);
        }
    }
}
