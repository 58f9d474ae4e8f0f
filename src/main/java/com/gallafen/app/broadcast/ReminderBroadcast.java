/*
 * Turns a reminder broadcast into a status-bar notification for one event, then deletes that
 * event's stored reminder. The intent carries the event id, title and start time; tapping the
 * notification opens ProductListActivity with the event id.
 */
package com.gallafen.app.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.activity.ProductListActivity;
import com.gallafen.app.service.SQLStorageService;
import com.gallafen.app.service.StorageService;

public class ReminderBroadcast extends BroadcastReceiver {
	public static final String ACTION = "com.gallafen.app.EVENT_REMINDER";
	public static final String EXTRA_EVENT_ID = "eventId";
	public static final String EXTRA_EVENT_TITLE = "eventTitle";
	public static final String EXTRA_EVENT_START_TIME = "eventStartTime";

	@Override
	public void onReceive(Context context, Intent data) {
		if (data != null && data.getAction() != null && data.getAction().equals(ACTION)) {
			int eventId = data.getIntExtra(EXTRA_EVENT_ID, 0);
			String eventTitle = data.getStringExtra(EXTRA_EVENT_TITLE);
			long eventStartTime = data.getLongExtra(EXTRA_EVENT_START_TIME, 0L);

			// Whole minutes until the start, truncated toward zero. A start under one minute away
			// or in the past yields 0 or less, which selects the missed message, shown with the
			// absolute value.
			long startInTime = (eventStartTime - System.currentTimeMillis()) / Constant.MILLISECONDS_IN_1_MINUTE;

			Intent eventIntent = new Intent(context, ProductListActivity.class);
			eventIntent.putExtra(ProductListActivity.EXTRA_EVENT_ID, eventId);

			// The event id is both the PendingIntent request code and the notification id, so a
			// second reminder for the same event replaces the first and refreshes its extras.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(eventTitle)
			.setAutoCancel(true)
			.setContentText(context.getString(startInTime > 0 ? R.string.main_event_reminder_message : R.string.main_event_reminder_missed, Math.abs(startInTime)))
			.setContentIntent(PendingIntent.getActivity(context, eventId, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
			notificationManager.notify(eventId, mBuilder.build());

			try {
				StorageService.getInstance().removeEventReminder(eventId);
			} catch (SQLStorageService.TransactionException e) {
			}
		}
	}
}
