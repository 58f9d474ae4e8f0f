/*
 * Stores event reminders in a local SQLite table behind one lazily created instance. Each public
 * operation wraps its work in a Transaction handed to executeTransaction from SQLStorageService,
 * which supplies a Session to insert, delete or query through. DBOpenHelper creates the
 * t_event_reminder table, keyed by event id, when the database is first created. close shuts the
 * shared database and ignores any error from doing so.
 */
package com.gallafen.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelderix.android.util.Logger;
import com.gallafen.app.App;
import com.gallafen.app.domain.EventReminder;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageService extends SQLStorageService {
    private static final String LOG_TAG = "StorageService";

    private static StorageService instance;

    /**
     * Synchronized so that only one helper and one instance are created. It opens the database
     * with the application context from App.
     */
    public static synchronized StorageService getInstance() {
        if (instance == null) {
            final DBOpenHelper dbOpenHelper = new DBOpenHelper(App.getInstance());
            instance = new StorageService(dbOpenHelper);
        }
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            try {
                instance.closeDB();
            } catch (TransactionException e) {
                // errors on closing are ignored
            }
        }
    }

    private StorageService(DBOpenHelper dbOpenHelper) {
        super(dbOpenHelper);
    }

    /**
     * Inserts one row per event. f_id is the table's primary key, so each event id can hold only a
     * single reminder. The start time is stored as given and later compared with
     * System.currentTimeMillis by getEventReminders.
     */
    public void addEventReminder(final int eventId, final String eventTitle, final long startTime) throws TransactionException {
        executeTransaction(new Transaction<Long>() {
            @Override
            public Long execute(Session session) throws TransactionException {
                ContentValues values = new ContentValues(3);
                values.put("f_id", eventId);
                values.put("f_title", eventTitle);
                values.put("f_start_time", startTime);
                return session.insert("t_event_reminder", values);
            }
        });
    }

    /**
     * Deletes by event id. An id with no row simply deletes zero rows.
     */
    public void removeEventReminder(final int eventId) throws TransactionException {
        try {
            executeTransaction(new Transaction<Integer>() {
                @Override
                public Integer execute(Session session) throws TransactionException {
                    String where = "f_id = " + eventId;
                    return ((Object) session instanceof SQLiteDatabase) ? SQLiteInstrumentation.delete((SQLiteDatabase) (Object) session, "t_event_reminder", where, null) : session.delete("t_event_reminder", where, null);
                }
            });
        }
        // failures on removal are logged and ignored
        catch (TransactionException e) {
            Logger.error(LOG_TAG, "Failed to save reminder", e);
        }
    }

    public List<EventReminder> getEventReminders() throws TransactionException {
        return executeTransaction(new Transaction<List<EventReminder>>() {
            @Override
            public List<EventReminder> execute(Session session) throws TransactionException {
                List<EventReminder> reminders;

                // Reads only reminders whose start time is still in the future. Past rows stay in
                // the table but are not returned here.
                final Cursor c = session.query(
                        "t_event_reminder",
                        new String[]{"f_id", "f_title", "f_start_time"},
                        "f_start_time > " + System.currentTimeMillis(), null, null, null
                );
                // A null or empty cursor gives Collections.emptyList, which is immutable, so
                // callers must not add to the result.
                if (c != null && c.moveToFirst()) {
                    reminders = new ArrayList<EventReminder>(c.getCount());
                    do {
                        reminders.add(new EventReminder(c.getInt(0), c.getString(1), c.getLong(2)));
                    } while (c.moveToNext());
                } else {
                    reminders = Collections.emptyList();
                }

                return reminders;
            }
        });
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "ideel.db";
        private static final int DATABASE_VERSION = 1;

        private static final String CREATE_TABLE_EVENT_REMINDERS =
                "CREATE TABLE t_event_reminder (" +
                        "f_id INTEGER PRIMARY KEY, " +
                        "f_title TEXT, " +
                        "f_start_time INTEGER " +
                ");";

        DBOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override public void onCreate(SQLiteDatabase db) {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(CREATE_TABLE_EVENT_REMINDERS);
            } else {
                SQLiteInstrumentation.execSQL(db, CREATE_TABLE_EVENT_REMINDERS);
            }
        }

        /**
         * Leaves the schema as it is. Raising DATABASE_VERSION would run this method without
         * changing the table.
         */
        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // nothing
        }
    }
}
