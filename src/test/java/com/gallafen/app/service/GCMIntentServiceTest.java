package com.gallafen.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gallafen.app.App;
import com.gallafen.app.AppTestCase;
import com.gallafen.app.Constant;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class GCMIntentServiceTest extends AppTestCase {

    @Test
    public void theRegistrationIdReachesTheServerAndAMessageShowsANotification() throws Exception {
        signIn(); // a signed-in user whose id is not pushed starts the push service
        Intent start = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), start.getComponent().getClassName());
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        service.onStartCommand(start, 0, 2); // MainActivity starts it too, before any registration arrives

        // both starts register; the push registration answers each, and the first id goes to the shop server
        for (int startId = 3; startId <= 4; startId++) {
            waitFor(() -> shadowOf(App.getInstance()).peekNextStartedService() != null);
            service.onStartCommand(shadowOf(App.getInstance()).getNextStartedService(), 0, startId);
        }
        waitFor(() -> App.getSession().isGcmIdPushed());

        service.onStartCommand(new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                .putExtra(Constant.NOTIFICATION_MESSAGE_KEY, "Shoe Week starts tomorrow")
                .putExtra(Constant.NOTIFICATION_DATA_KEY, "gallafen://events/5"), 0, 5);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.getAllNotifications().size() == 1);
        // the message came after both registrations: the device keeps the id the server holds
        assertEquals(GCMRegistrar.getRegistrationId(App.getInstance()), WebService.getInstance().getUser().apnsDeviceToken);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Shoe Week starts tomorrow", shadowOf(notification).getContentText().toString());
        assertEquals("gallafen://events/5", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
