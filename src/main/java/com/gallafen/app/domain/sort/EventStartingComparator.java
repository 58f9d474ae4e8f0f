/*
 * Orders Event objects by the start time that EntityUtils.getEventStartTime derives for each,
 * earliest first.
 */
package com.gallafen.app.domain.sort;

import com.gallafen.app.domain.Event;
import com.gallafen.app.util.EntityUtils;

import java.util.Comparator;

public class EventStartingComparator implements Comparator<Event> {

    @Override
    public int compare(Event object1, Event object2) {
        final long time1 = EntityUtils.getEventStartTime(object1);
        final long time2 = EntityUtils.getEventStartTime(object2);
        // Comparing the two longs directly, instead of subtracting them, keeps the sign right even
        // when the difference would not fit in an int.
        return time1 < time2 ? -1 : (time1 == time2) ? 0 : 1;
    }
}
