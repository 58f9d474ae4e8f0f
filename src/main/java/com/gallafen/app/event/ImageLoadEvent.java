/*
 * Immutable message that pairs an integer id with a long loadTime value.
 */
package com.gallafen.app.event;

public class ImageLoadEvent {

    public final int id;

    public final long loadTime;

    public ImageLoadEvent(int id, long loadTime) {
        this.id = id;
        this.loadTime = loadTime;
    }
}
