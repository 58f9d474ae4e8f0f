/*
 * Tests the main screen's channel pager and its event reminders. openMain builds MainActivity
 * before each test and waits until the pager has four channels, the first page has its view and
 * the reminders are loaded. closeMain ends the activity after each test. page asks the adapter for
 * the fragment at a position. rows and row build each list row through the adapter and read its
 * header or title through text. One test checks grouping, opening an event and the timed channel
 * reload. The other checks that a reminder is stored once, its alarm, the notification the alarm
 * posts and the intent its tap opens.
 */
package com.gallafen.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;
import com.gallafen.app.activity.MainActivity;
import com.gallafen.app.activity.ProductListActivity;
import com.gallafen.app.domain.EventReminder;
import com.gallafen.app.service.StorageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainChannelViewFragmentTest extends AppTestCase {
    /**
     * Shared by every test: set in openMain and torn down in closeMain.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        pager = (ViewPager) main.findViewById(R.id.main_channel_content);
        // The wait holds until all three are ready, so each test can read page 0 and the reminder
        // state at once.
        waitFor(() -> pager.getAdapter().getCount() == 4 && page(0).getView() != null && main.getReminders() != null);
    }

    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    private Fragment page(int position) {
        // Comparing the fragment returned for the same position before and after a reload shows
        // whether the page was rebuilt.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The section header or event title a row shows; null for a day header. */
    private static String text(View row) {
        // The ids are tried in order; a day header row has none of them, so it yields null and
        // rows skips it.
        for (int id : new int[]{R.id.main_event_item_header, R.id.main_event_item_title, R.id.main_event_item_coming_title}) {
            if (row.findViewById(id) != null) {
                return ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            String text = text(list.getAdapter().getView(i, null, list));
            if (text != null) {
                rows.add(text);
            }
        }
        return rows;
    }

    private static View row(ListView list, String title) {
        // The loop has no end condition, so it returns only for a title that some row shows.
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row))) {
                return row;
            }
        }
    }

    @Test
    public void eventsAreGroupedALiveEventOpensItsListAndTheShownChannelRefreshes() {
        ListView list = (ListView) page(0).getView();
        assertEquals(Arrays.asList("On now", "The Shirt Shop", "Ending soon", "Kitchen Clearout", "Dresses Last Call",
                "Just started", "Summer Tops", "Coming soon", "Weekend Edit", "Shoe Week"), rows(list));
        assertEquals("Ends in 1 hour", ((TextView) row(list, "Kitchen Clearout").findViewById(R.id.main_event_item_time)).getText().toString());
        // Weekend Edit starts in an hour: today, or tomorrow late at night
        TextView day = (TextView) list.getAdapter().getView(8, null, list).findViewById(R.id.main_event_subitem_coming_header);
        assertTrue(Arrays.asList("Today", "Tomorrow").contains(day.getText().toString()));

        // Position 1 is the row after the On now header, and its event id is 2.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra(ProductListActivity.EXTRA_EVENT_ID, 0));

        // the shown channel is reloaded a minute after it is selected, and its page is rebuilt from the new data
        pager.setCurrentItem(1);
        Fragment shown = page(1);
        // idleFor moves the main looper's clock on by a minute, which runs the delayed reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // A different fragment instance at position 1 marks the rebuild, and its view must exist
        // before the rows are read.
        waitFor(() -> page(1) != shown && page(1).getView() != null);
        assertEquals(Arrays.asList("Ending soon", "Dresses Last Call", "Just started", "Summer Tops", "Coming soon", "Weekend Edit", "Shoe Week"),
                rows((ListView) page(1).getView()));
    }

    @Test
    public void aReminderIsStoredOnceItsAlarmPostsTheNotificationAndItsTapOpensTheEvent() throws Exception {
        row((ListView) page(0).getView(), "Weekend Edit").findViewById(R.id.main_event_item_coming_remind).performClick();

        // The tap stores a reminder for event 6 at once.
        EventReminder reminder = StorageService.getInstance().getEventReminders().get(0);
        assertEquals(6, reminder.id);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set 300 seconds before the event's start time, counted in milliseconds.
        assertEquals(reminder.startTime - 300 * 1000, alarm.triggerAtTime);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling shows the success dialog, which is found by its fragment tag.
        DialogFragment success = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("message");
        assertEquals(main.getString(R.string.main_event_reminder_success, "Weekend Edit"),
                ((TextView) success.getDialog().findViewById(R.id.dialog_message_message)).getText().toString());
        // MainActivity reloads the reminders and the page shows the event as reminded
        waitFor(() -> ((TextView) row((ListView) page(0).getView(), "Weekend Edit").findViewById(R.id.main_event_item_coming_remind))
                .getText().toString().equals(main.getString(R.string.main_event_coming_remind_set)));

        // a second tap is refused: no second reminder, no second alarm
        row((ListView) page(0).getView(), "Weekend Edit").findViewById(R.id.main_event_item_coming_remind).performClick();
        assertEquals(1, StorageService.getInstance().getEventReminders().size());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // fireAlarm sends the alarm's pending intent, and idling runs its handling.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted under the event's id, 6.
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6);
        assertNotNull(notification);
        assertEquals("Weekend Edit", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("Starts in "));
        // getSavedIntent returns the intent the notification's PendingIntent wraps.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProductListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6, open.getIntExtra(ProductListActivity.EXTRA_EVENT_ID, 0));
        // Once the alarm has fired, the stored reminder is removed.
        assertTrue(StorageService.getInstance().getEventReminders().isEmpty());
    }
}
