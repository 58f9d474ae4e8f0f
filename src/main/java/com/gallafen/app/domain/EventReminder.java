/*
 * Holds one reminder's event id, title and start time, fixed at construction.
 */
package com.gallafen.app.domain;

public class EventReminder {
	public final int id;
	public final String title;
	public final long startTime;

	public EventReminder(int id, String title, long startTime) {
		this.id = id;
		this.title = title;
		this.startTime = startTime;
	}
}
