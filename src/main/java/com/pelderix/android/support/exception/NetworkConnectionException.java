package com.pelderix.android.support.exception;

/**
 * Exceptions implement this to be recognised as network connection failures.
 */
public interface NetworkConnectionException {
	
	// Marker type used to detect network connection exceptions.
	
}
