/*
 * Wraps one process-wide Otto Bus. unregister swallows the IllegalArgumentException that Otto
 * throws for objects that are not registered, so it can be called more than once.
 */
package com.pelderix.android.support.event;

import com.squareup.otto.Bus;

public class EventBus {
	
	private static final Bus instance = new Bus();
	
	private EventBus() {
	}
	
	public static Bus getInstance() {
		return instance;
	}
	
	public static void register(Object object) {
		instance.register(object);
	}
	
	public static void unregister(Object object) {
		try {
			instance.unregister(object);
		} catch(IllegalArgumentException e) {
			// ignore objects that were not registered
		}
	}

}
