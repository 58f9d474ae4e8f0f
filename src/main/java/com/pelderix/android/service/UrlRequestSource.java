package com.pelderix.android.service;

/**
 * Request source given by its url, which is also its cache key. Sources with the same url are
 * equal, so every view waiting on a shared request accepts its result.
 */
public class UrlRequestSource implements RequestSource {
	
	private final String url;
	
	public UrlRequestSource(String url) {
		this.url = url;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	@Override
	public String getKey() {
		return url;
	}
	
	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof UrlRequestSource
				&& (url == null ? ((UrlRequestSource)o).url == null : url.equals(((UrlRequestSource)o).url)));
	}
	
	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}
	
	@Override
	public String toString() {
		return "UrlRequestSource{" + url + "}";
	}
	
}
