/*
 * Identifies a request by its URL and by the key used for caching its results.
 */
package com.pelderix.android.service;

public interface RequestSource {
	
	public String getUrl();
	public String getKey();
	
}
