package com.pelderix.android.domain;

/**
 * Domain object identifier interface.
 *
 * @param <TYPE> Identifier type
 */
public interface Identifiable<TYPE>
{
    /**
     * May return null for objects that have not been given an identifier yet.
     */
    TYPE getId();
}
