/*
 * Caches bitmaps in memory under a key and a scale, and keeps a running byte total so the cache
 * can be trimmed. Each put first runs cleanupCache. When the cache holds at least 16 MiB, or its
 * share of reachable heap exceeds the load factor, cleanupCache sorts entries newest-first and
 * drops the oldest; otherwise it drops entries idle longer than the expiration. The get method
 * refreshes an entry's access time, which drives both orderings, and onLowMemory runs the same
 * cleanup with the smaller low-memory factor. List and byte-count changes happen while holding the
 * entries list lock.
 */
package com.pelderix.android.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Cache manager implementation which uses load factor for index/key pair cache invalidation.
 * Load factor is used to calculate rate between application assigned memory size and cache size.
 * When cache size is greater as application defined threshold then invalidation mechanism is
 * triggered. When invalidation is triggered records are sorted based on usage history and older
 * history records are removed.
 * <p/>
 * In other case (and default cache handler) cache invalidation is running through expiration
 * timeout mechanism.
 */

public class LoadFactorCache implements ImageCache
{

	/**
	 * Hard cap on cached bytes: reaching 16 MiB forces trimming whatever the load factor says.
	 */
	private static final int MAX_CACHE_SIZE = 16 * 1024 * 1024;
	/**
	 * Bitmaps of 4 MiB or more are never stored by put.
	 */
	private static final int MAX_IMAGE_SIZE = 4 * 1024 * 1024;
	/**
	 * Idle time in milliseconds (ten minutes) after which an untouched entry may be dropped.
	 */
	private static final int DEFAULT_EXPIRATION = 10 * 60 * 1000;
	/**
	 * Largest allowed ratio of cached bytes to reachable heap; the low-memory factor below
	 * replaces it during onLowMemory.
	 */
	private static final float DEFAULT_LOAD_FACTOR = 0.7f;                    // 70%
	private static final float DEFAULT_LOW_MEMORY_LOAD_FACTOR = 1 / 5.0f;   //20%

	private final int expiration;
	private final float loadFactor;
	private final float lowMemoryLoadFactor;
	/**
	 * Running byte total of stored bitmaps, kept in step by each add and removal through
	 * getBitmapSize.
	 */
	private long entriesMemoryUsed = 0;
	private final ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>(64);

	public LoadFactorCache(int expiration, float loadFactor, float lowMemoryLoadFactor)
	{
		this.expiration = expiration;
		this.loadFactor = loadFactor;
		this.lowMemoryLoadFactor = lowMemoryLoadFactor;
	}

	public LoadFactorCache()
	{
		this(DEFAULT_EXPIRATION, DEFAULT_LOAD_FACTOR, DEFAULT_LOW_MEMORY_LOAD_FACTOR);
	}

	public LoadFactorCache(int expiration)
	{
		this(expiration, DEFAULT_LOAD_FACTOR, DEFAULT_LOW_MEMORY_LOAD_FACTOR);
	}

	public LoadFactorCache(float loadFactor, float lowMemoryLoadFactor)
	{
		this(DEFAULT_EXPIRATION, loadFactor, lowMemoryLoadFactor);
	}

	@Override
	public Bitmap get(String key, int scale)
	{
		// Any negative scale other than SCALE_UNKNOWN misses and returns null.
		if (scale == SCALE_UNKNOWN || scale >= 0)
		{
			synchronized (entries)
			{
				CacheEntry entry, bestEntry = null;
				// With a known scale an exact match wins; otherwise the largest stored scale below
				// the requested one is taken. For example, asking for 4 with stored scales 1, 2
				// and 8 returns the scale-2 bitmap.
				if (scale != SCALE_UNKNOWN)
				{
					int i, k;
					for (i = 0, k = entries.size(); i < k; i++)
					{
						entry = entries.get(i);
						if (entry.key.equals(key))
						{
							if (scale == entry.scale)
							{
								bestEntry = entry;
								break;
							}
							else if (scale > entry.scale && (bestEntry == null || bestEntry.scale < entry.scale))
							{
								bestEntry = entry;
							}
						}
					}
				}
				else
				{
					// With SCALE_UNKNOWN the smallest stored scale for the key is returned.
					int i, k;
					for (i = 0, k = entries.size(); i < k; i++)
					{
						entry = entries.get(i);
						if (entry.key.equals(key) && (bestEntry == null || bestEntry.scale > entry.scale))
							bestEntry = entry;
					}
				}
				if (bestEntry != null)
				{
					// Refreshing the access time keeps this entry from expiring and moves it
					// toward the front when cleanupCache sorts.
					bestEntry.accessTime = System.currentTimeMillis();
					return bestEntry.value;
				}
			}
		}
		return null;
	}

	@Override
	public void put(String key, int scale, Bitmap value)
	{
		// An existing entry with the same key and scale is not replaced, so duplicates stay in the
		// list side by side.
		if (scale >= 0)
		{
			int bitmapSize = getBitmapSize(value);
			// Too-large bitmaps are skipped without error, so a later get for them returns null.
			if (bitmapSize < MAX_IMAGE_SIZE)
			{
				// check for cleanup if queue is not empty
				if (entries.size() > 0)
				{
					// Cleanup runs before adding, so the new bitmap is not counted in this pass
					// and cannot be evicted by it.
					cleanupCache(false);
				}
				synchronized (entries)
				{
					CacheEntry entry = new CacheEntry(key, scale, value);
					entries.add(entry);
					entriesMemoryUsed += bitmapSize;
				}
			}
		}
		else
		{
			throw new IllegalArgumentException("Image bitmap cannot apply scale: " + scale);
		}
	}

	@Override
	public boolean remove(String key, int scale)
	{
		synchronized (entries)
		{
			Iterator<CacheEntry> i = entries.iterator();
			CacheEntry entry;
			boolean removed = false;
			while (i.hasNext())
			{
				entry = i.next();
				// SCALE_UNKNOWN removes every entry for the key; a specific scale removes only the
				// first match.
				if (entry.key.equals(key) && (entry.scale == scale || scale == SCALE_UNKNOWN))
				{
					i.remove();
					entriesMemoryUsed -= getBitmapSize(entry.value);
					removed = true;
					if (scale != SCALE_UNKNOWN)
						break;
				}
			}
			return removed;
		}
	}

	@Override
	public boolean remove(Bitmap value)
	{
		synchronized (entries)
		{
			Iterator<CacheEntry> i = entries.iterator();
			boolean removed = false;
			while (i.hasNext())
			{
				CacheEntry entry = i.next();
				// Only the first entry holding an equal bitmap is removed, even if duplicates
				// exist.
				if (entry.value.equals(value))
				{
					i.remove();
					entriesMemoryUsed -= getBitmapSize(entry.value);
					removed = true;
					break;
				}
			}
			return removed;
		}
	}

	@Override
	public void clear()
	{
		if (entries.size() > 0)
		{
			synchronized (entries)
			{
				entries.clear();
				// Reset under the lock, so a concurrent put is counted after it.
				entriesMemoryUsed = 0;
			}
			System.gc();
		}
	}

	@Override
	public void onLowMemory()
	{
		if (entries.size() > 0)
		{
			cleanupCache(true);
			System.gc();
		}
	}

	private void cleanupCache(boolean isLowMemory)
	{
		Runtime rt = Runtime.getRuntime();
		// This is the heap the cache could still grow into: max heap, minus heap in use, plus the
		// cache's own bytes. With 64 MiB max, 40 MiB total, 10 MiB free and 10 MiB cached, this
		// gives 64-30+10 = 44 MiB, a ratio of about 0.23. That is under 0.7 normally but over 0.2
		// in low memory, so only onLowMemory trims.
		float availableMaxMemory = (rt.maxMemory() - rt.totalMemory() + rt.freeMemory() + entriesMemoryUsed);
		boolean isLowMemoryClean = (entriesMemoryUsed >= MAX_CACHE_SIZE ||
			(isLowMemory ? lowMemoryLoadFactor : loadFactor) < entriesMemoryUsed / availableMaxMemory);

		if (isLowMemoryClean)
		{
			synchronized (entries)
			{
				// compareTo orders by descending access time, so the least recently used entries
				// end up last and are removed first.
				Collections.sort(entries);
				// availableMaxMemory stays fixed while entries go, so the ratio falls only by the
				// removed bytes until both limits are met or the list is empty.
				while (entries.size() > 0
					&& (entriesMemoryUsed >= MAX_CACHE_SIZE
					|| (isLowMemory ? lowMemoryLoadFactor : loadFactor) < entriesMemoryUsed / availableMaxMemory))
				{
					entriesMemoryUsed -= getBitmapSize(entries.remove(entries.size() - 1).value);
				}
			}
		}
		else if (expiration > 0)
		{
			// Expiry runs only when no load trimming was needed, and an expiration of zero or less
			// turns it off.
			long now = System.currentTimeMillis();
			synchronized (entries)
			{
				Iterator<CacheEntry> i = entries.iterator();
				CacheEntry entry;
				while (i.hasNext())
				{
					entry = i.next();
					// Strictly more than the expiration must have passed since the entry's last
					// put or get.
					if (now - entry.accessTime > expiration)
					{
						i.remove();
						entriesMemoryUsed -= getBitmapSize(entry.value);
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static int getBitmapSize(Bitmap bitmap)
	{
		// Below API 12 the size is taken as row bytes times height, since getByteCount is not
		// available there.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount();
	}

	private static class CacheEntry implements Comparable<CacheEntry>
	{
		public final String key;
		public final int scale;
		public final Bitmap value;
		public long accessTime;

		private CacheEntry(String key, int scale, Bitmap value)
		{
			this.key = key;
			this.scale = scale;
			this.value = value;
			this.accessTime = System.currentTimeMillis();
		}

		@Override
		public int compareTo(CacheEntry another)
		{
			// Newer access sorts first: an older entry compares greater, returning 1.
			return accessTime < another.accessTime ? 1 : accessTime == another.accessTime ? 0 : -1;
		}
	}

}
