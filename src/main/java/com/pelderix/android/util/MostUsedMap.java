/*
 * LinkedHashMap bounded by maxEntries, with ordering and eviction left to the parent class.
 */
package com.pelderix.android.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MostUsedMap<K , V> extends LinkedHashMap<K , V> {
	public final static int DEFAULT_CAPACITY = 16;
	public final static float DEFAULT_LOAD_FACTOR = 0.75f;

	// Access-ordered map which drops the least recently used entry once more than maxEntries are stored.

	private int maxEntries;

	public MostUsedMap ( int initialCapacity , float loadFactor , int maxEntries ) {
		// The true flag makes get and put move an entry to the end, so the eldest entry is the
		// least recently used.
		super ( initialCapacity , loadFactor , true );
		setMaxEntries ( maxEntries );
	}

	public MostUsedMap ( int initialCapacity , int maxEntries ) {
		this ( initialCapacity , DEFAULT_LOAD_FACTOR , maxEntries );
	}

	public MostUsedMap ( int maxEntries ) {
		this ( DEFAULT_CAPACITY , DEFAULT_LOAD_FACTOR , maxEntries );
	}

	public int getMaxEntries () {
		return maxEntries;
	}

	public void setMaxEntries ( int maxEntries ) {
		if ( maxEntries <= 0 ) {
			throw new IllegalArgumentException ( "Must have at least one entry" );
		}
		this.maxEntries = maxEntries;
	}

	@Override
	protected boolean removeEldestEntry ( Map.Entry eldest ) {
		// With maxEntries 2: put a, put b, get a, put c evicts b. Lowering maxEntries does not
		// trim at once; each later put removes at most one entry.
		return this.size ( ) > maxEntries;
	}

}
