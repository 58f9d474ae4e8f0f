/*
 * Immutable message that carries a single Event in its public event field.
 */
package com.gallafen.app.event;

import com.gallafen.app.domain.Event;

public class ReminderSetEvent {

    public final Event event;

    public ReminderSetEvent(Event event) {
        this.event = event;
    }
}
