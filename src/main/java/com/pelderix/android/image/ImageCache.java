/*
 * Declares a bitmap cache addressed by key and scale, with removal by address or by bitmap,
 * clearing and low-memory trimming.
 */
package com.pelderix.android.image;

import android.graphics.Bitmap;

/**
 * Image cache interface
 */
public interface ImageCache
{
    int SCALE_UNKNOWN = -1;

    Bitmap get(String key, int scale);
    void put(String key, int scale, Bitmap value);
    boolean remove(String key, int scale);
    boolean remove(Bitmap value);
    void clear();
    void onLowMemory();
}
