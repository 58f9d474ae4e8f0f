/*
 * Shows one channel's events as a sectioned list and lets the user set reminders for events that
 * have not started. createInstance puts the channel into the arguments; onCreateView builds an
 * EventAdapter that sorts every event once into buckets and flattens them into typed Row objects.
 * The reminder list is shared with MainActivity: it is read once when the view is created, then
 * replaced on each RemindersLoadEvent, which redraws the reminder buttons. Bus registration in
 * onCreateView is paired with unregistration in onDestroyView, so the subscription lives as long
 * as the view.
 */
package com.gallafen.app.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.widget.BaseItemAdapter;
import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.activity.BaseActivity;
import com.gallafen.app.activity.MainActivity;
import com.gallafen.app.activity.ProductListActivity;
import com.gallafen.app.broadcast.ReminderBroadcast;
import com.gallafen.app.domain.Channel;
import com.gallafen.app.domain.Event;
import com.gallafen.app.domain.EventReminder;
import com.gallafen.app.domain.sort.EventStartingComparator;
import com.gallafen.app.event.ReminderSetEvent;
import com.gallafen.app.event.RemindersLoadEvent;
import com.gallafen.app.service.SQLStorageService;
import com.gallafen.app.service.StorageService;
import com.gallafen.app.util.EntityUtils;
import com.gallafen.app.widget.DAMImageView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * One channel page of the main screen. Live events are grouped as ending (within 24 hours), just
 * started (within the last 24 hours) and on now; coming events follow by start time under day
 * headers, each with a reminder button. A live event opens its product list.
 */
public class MainChannelViewFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The row types also serve as the adapter's view types, so they must stay within 0 to
     * getViewTypeCount() - 1, here 0 to 3.
     */
    private static final int ROW_HEADER = 0;
    private static final int ROW_EVENT = 1;
    private static final int ROW_COMING_HEADER = 2;
    private static final int ROW_COMING = 3;

    /**
     * Kept so onRemindersLoad can ask the list to redraw.
     */
    private EventAdapter adapter;

    /**
     * isReminded looks events up in this list by id; while it is null, no event counts as
     * reminded.
     */
    private List<EventReminder> reminders;

    /**
     * Storing the channel in the arguments Bundle lets the fragment be recreated with it after the
     * platform destroys it. Callers should use this factory rather than the bare constructor.
     */
    public static MainChannelViewFragment createInstance(Channel channel) {
        Bundle args = new Bundle(1);
        args.putParcelable("channel", channel);

        MainChannelViewFragment fragment = new MainChannelViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depends on createInstance having set the arguments; a fragment built any other way has
        // none to read here.
        Channel channel = getArguments().getParcelable("channel");

        ListView view = (ListView) inflater.inflate(R.layout.main_channel_view, container, false);
        // The adapter buckets events only once, at view creation. An event that starts while the
        // view is shown stays under coming until the view is rebuilt.
        view.setAdapter(adapter = new EventAdapter(inflater, channel.events));
        view.setOnItemClickListener(this);

        // Null until MainActivity has loaded them; RemindersLoadEvent brings each new list.
        reminders = ((MainActivity) getActivity()).getReminders();
        // Registers after the first read, so each later RemindersLoadEvent overwrites the list
        // taken from MainActivity.
        EventBus.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the register call in onCreateView, so reminder events no longer reach an adapter
        // whose view is gone.
        EventBus.unregister(this);
    }

    @Subscribe
    public void onRemindersLoad(RemindersLoadEvent event) {
        // Replaces the whole list, then redraws so that getView recomputes every coming row's
        // button state.
        reminders = event.reminders;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ProductListActivity.class);
        // Relies on isEnabled: only live-event rows are clickable, so this row has an event.
        // Header rows carry a null event.
        intent.putExtra(ProductListActivity.EXTRA_EVENT_ID, ((Row) parent.getItemAtPosition(position)).event.id);
        startActivity(intent);
    }

    /**
     * Reminder button of a coming event. The store refuses a second reminder for the same event,
     * and then nothing else happens.
     */
    @Override
    public void onClick(View view) {
        Event event = (Event) view.getTag();
        // The start time is computed once and reused for the stored reminder, the alarm time and
        // the broadcast extra, so all three agree.
        long startTime = EntityUtils.getEventStartTime(event);

        try {
            // Storing comes first. If it throws, none of the alarm, bus post or dialog steps below
            // run.
            StorageService.getInstance().addEventReminder(event.id, event.title, startTime);

            Intent intent = new Intent(ReminderBroadcast.ACTION);
            // setClass makes the broadcast explicit to ReminderBroadcast while the action string
            // stays set on it.
            intent.setClass(getActivity(), ReminderBroadcast.class);
            intent.putExtra(ReminderBroadcast.EXTRA_EVENT_ID, event.id);
            intent.putExtra(ReminderBroadcast.EXTRA_EVENT_TITLE, event.title);
            intent.putExtra(ReminderBroadcast.EXTRA_EVENT_START_TIME, startTime);

            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // Wakes the device EVENT_REMINDER_DELAY_SECONDS before the start, on the wall clock.
            // For example, a start of 10,000,000 ms with a 600 s delay fires at 10,000,000 -
            // 600,000 = 9,400,000 ms. The event id as request code gives each event its own
            // PendingIntent. With FLAG_UPDATE_CURRENT, repeating the call for the same id updates
            // that one instead of adding another.
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime - Constant.EVENT_REMINDER_DELAY_SECONDS * Constant.MILLISECONDS_IN_1_SECOND,
                    PendingIntent.getBroadcast(getActivity(), event.id, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Posted only after the store and the alarm have succeeded.
            EventBus.getInstance().post(new ReminderSetEvent(event));

            ((BaseActivity) getActivity()).scheduleMessageDialogTask(getString(R.string.main_event_reminder_success_title),
                    getString(R.string.main_event_reminder_success, event.title));
        } catch (SQLStorageService.TransactionException e) {
            // already reminded
        }
    }

    /**
     * A linear scan comparing each reminder's id with the event id. A null list, not loaded yet,
     * gives false.
     */
    private boolean isReminded(Event event) {
        if (reminders != null) {
            for (EventReminder reminder : reminders) {
                if (reminder.id == event.id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * One entry of the flattened list. Header rows use text and leave event null; event rows use
     * event and leave text null.
     */
    private static class Row {

        private final int type;
        private final String text;
        private final Event event;

        private Row(int type, String text, Event event) {
            this.type = type;
            this.text = text;
            this.event = event;
        }
    }

    private class EventAdapter extends BaseItemAdapter<Row> {

        private final LayoutInflater inflater;

        /**
         * Sorts each event with one shared now. The checks run in order, so an event that both
         * started and ends within 24 hours counts as ending. Example: now = 0, start = -1 h, end =
         * +2 h; it is not coming, and 2 h < 24 h, so it goes to ending.
         */
        public EventAdapter(LayoutInflater inflater, Event[] events) {
            this.inflater = inflater;

            long now = System.currentTimeMillis();
            List<Event> current = new ArrayList<Event>(), ending = new ArrayList<Event>(),
                    starting = new ArrayList<Event>(), coming = new ArrayList<Event>();

            for (Event event : events) {
                long startTime = EntityUtils.getEventStartTime(event);

                if (startTime > now) {
                    coming.add(event);
                } else if (event.endTime - now < Constant.MILLISECONDS_IN_24_HOURS) {
                    ending.add(event);
                } else if (now - startTime < Constant.MILLISECONDS_IN_24_HOURS) {
                    starting.add(event);
                } else {
                    current.add(event);
                }
            }

            // Sections are added in the order now, ending, starting, followed by coming; an empty
            // list adds neither a header nor rows.
            addEvents(R.string.main_event_header_now, current);
            addEvents(R.string.main_event_header_ending, ending);
            addEvents(R.string.main_event_header_starting, starting);

            if (coming.size() > 0) {
                // Only the coming list is sorted; the live lists keep the channel's own order.
                Collections.sort(coming, new EventStartingComparator());
                add(new Row(ROW_HEADER, getString(R.string.main_event_header_coming), null));

                // Holds the last day title added. It starts as null, so the first coming event
                // always opens a day header.
                String day = null;
                for (Event event : coming) {
                    String eventDay = getDayTitle(EntityUtils.getEventStartTime(event));
                    // A new day header appears only when the title changes. This groups correctly
                    // only because coming was sorted by start time just above.
                    if (!eventDay.equals(day)) {
                        add(new Row(ROW_COMING_HEADER, day = eventDay, null));
                    }
                    add(new Row(ROW_COMING, null, event));
                }
            }
        }

        private void addEvents(int headerResId, List<Event> events) {
            if (events.size() > 0) {
                add(new Row(ROW_HEADER, getString(headerResId), null));

                for (Event event : events) {
                    add(new Row(ROW_EVENT, null, event));
                }
            }
        }

        /**
         * Compares calendar days in the device's default time zone. Adding one day to today's
         * Calendar rolls over month and year ends, so a start on the following January 1 still
         * reads as tomorrow.
         */
        private String getDayTitle(long time) {
            Calendar day = Calendar.getInstance(), start = Calendar.getInstance();
            start.setTimeInMillis(time);

            if (isSameDay(day, start)) {
                return getString(R.string.main_event_coming_header_today);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
            if (isSameDay(day, start)) {
                return getString(R.string.main_event_coming_header_tomorrow);
            }
            return DateUtils.formatDateTime(getActivity(), time, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
        }

        private boolean isSameDay(Calendar day1, Calendar day2) {
            // Year and day-of-year together identify a day; day-of-year alone would match the same
            // date in different years.
            return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Ends in whole days, or hours under a day, or minutes under an hour.
         */
        private String getEndingTitle(long timeLeft) {
            if (timeLeft >= Constant.MILLISECONDS_IN_24_HOURS) {
                // Integer division truncates. 47 hours left gives 1 day, 59 minutes gives 59
                // minutes, and under a minute gives 0 minutes.
                int days = (int) (timeLeft / Constant.MILLISECONDS_IN_24_HOURS);
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                return getResources().getQuantityString(R.plurals.main_event_ending_days, days, days);
            } else if (timeLeft >= Constant.MILLISECONDS_IN_1_HOUR) {
                int hours = (int) (timeLeft / Constant.MILLISECONDS_IN_1_HOUR);
                return getResources().getQuantityString(R.plurals.main_event_ending_hours, hours, hours);
            } else {
                int minutes = (int) (timeLeft / Constant.MILLISECONDS_IN_1_MINUTE);
                return getResources().getQuantityString(R.plurals.main_event_ending_minutes, minutes, minutes);
            }
        }

        @Override
        public int getViewTypeCount() {
            // One layout for each of the four row type constants.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row, so headers and coming
            // rows take no clicks.
            return false;
        }

        /**
         * Only live events open; headers and coming events do not.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItem(position).type == ROW_EVENT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = getItem(position);
            View view;

            // convertView is reused as it is, because the ListView passes back only a view of the
            // type getItemViewType reported for this position.
            switch (row.type) {
                case ROW_HEADER:
                    view = convertView != null ? convertView : inflater.inflate(R.layout.main_event_item_header, parent, false);
                    ((TextView) view.findViewById(R.id.main_event_item_header)).setText(row.text);
                    break;
                case ROW_COMING_HEADER:
                    view = convertView != null ? convertView : inflater.inflate(R.layout.main_event_subitem_coming_header, parent, false);
                    ((TextView) view.findViewById(R.id.main_event_subitem_coming_header)).setText(row.text);
                    break;
                // The ending text is computed from the current time on every bind, so it refreshes
                // only when the row is redrawn.
                case ROW_EVENT:
                    view = convertView != null ? convertView : inflater.inflate(R.layout.main_event_item, parent, false);
                    ((DAMImageView) view.findViewById(R.id.main_event_item_image))
                            .loadImage(row.event.imageLandscape, Constant.IMAGE_CHANNEL_LANDSCAPE_WIDTH, Constant.IMAGE_CHANNEL_LANDSCAPE_HEIGHT);
                    ((TextView) view.findViewById(R.id.main_event_item_title)).setText(row.event.title);
                    ((TextView) view.findViewById(R.id.main_event_item_subtitle)).setText(row.event.subTitle);
                    ((TextView) view.findViewById(R.id.main_event_item_time)).setText(getEndingTitle(row.event.endTime - System.currentTimeMillis()));
                    break;
                // Handles ROW_COMING, the only type left.
                default:
                    view = convertView != null ? convertView : inflater.inflate(R.layout.main_event_item_coming, parent, false);
                    ((DAMImageView) view.findViewById(R.id.main_event_item_coming_image))
                            .loadImage(row.event.image, Constant.IMAGE_CHANNEL_WIDTH, Constant.IMAGE_CHANNEL_HEIGHT);
                    ((TextView) view.findViewById(R.id.main_event_item_coming_title)).setText(row.event.title);
                    ((TextView) view.findViewById(R.id.main_event_item_coming_time)).setText(getString(R.string.main_event_starting, EntityUtils.getEventStartTime(row.event)));

                    // The reminded state is recomputed from the shared list at each bind;
                    // onRemindersLoad relies on this.
                    boolean reminded = isReminded(row.event);
                    Button remindButton = (Button) view.findViewById(R.id.main_event_item_coming_remind);
                    remindButton.setText(reminded ? R.string.main_event_coming_remind_set : R.string.main_event_coming_remind);
                    remindButton.setCompoundDrawablesWithIntrinsicBounds(reminded ? R.drawable.ic_remind_selected : R.drawable.ic_remind, 0, 0, 0);
                    // The event is kept in the button's tag so the single shared onClick knows
                    // which event was pressed. The tag is reset on each bind because recycled
                    // views carry an old one.
                    remindButton.setTag(row.event);
                    remindButton.setOnClickListener(MainChannelViewFragment.this);
                    break;
            }

            return view;
        }
    }
}
