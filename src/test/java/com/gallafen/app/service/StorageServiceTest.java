/*
 * Tests event reminders kept through the StorageService singleton: getEventReminders lists a
 * reminder only while its time is still ahead, removeEventReminder drops it, and a second reminder
 * for an event id already stored is refused with SQLStorageService.TransactionException.
 */
package com.gallafen.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallafen.app.AppTestCase;
import com.gallafen.app.domain.EventReminder;

import org.junit.Test;

import java.util.List;

public class StorageServiceTest extends AppTestCase {

    @Test
    public void remindersAreStoredListedWhileComingAndRemoved() throws Exception {
        StorageService storage = StorageService.getInstance();
        long now = System.currentTimeMillis();
        // One reminder is an hour ahead (3600000 ms) and one a minute past (60000 ms), so only
        // event 5 should come back from the listing.
        storage.addEventReminder(5, "Shoe Week", now + 3600000);
        storage.addEventReminder(6, "Started", now - 60000);

        List<EventReminder> reminders = storage.getEventReminders();
        assertEquals(1, reminders.size());
        assertEquals(5, reminders.get(0).id);
        assertEquals("Shoe Week", reminders.get(0).title);

        storage.removeEventReminder(5);
        assertTrue(storage.getEventReminders().isEmpty());
    }

    @Test
    public void aSecondReminderForTheSameEventIsRefused() throws Exception {
        StorageService storage = StorageService.getInstance();
        storage.addEventReminder(5, "Shoe Week", System.currentTimeMillis() + 3600000);
        try {
            // The same event id 5 goes in again; the call must throw rather than add a second row.
            storage.addEventReminder(5, "Shoe Week", System.currentTimeMillis() + 3600000);
            fail("duplicate stored");
        } catch (SQLStorageService.TransactionException expected) {
        }
        // The refused insert must leave the first reminder in place, so the count stays 1, not 0
        // or 2.
        assertEquals(1, storage.getEventReminders().size());
    }
}
