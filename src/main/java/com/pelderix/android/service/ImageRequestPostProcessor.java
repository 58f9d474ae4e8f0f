package com.pelderix.android.service;

import java.io.File;

/**
 * Post processor for an image file obtained for the given request source.
 */
public interface ImageRequestPostProcessor
{
	/**
	 * Called with the file obtained for requestSource.
	 */
	void postProcessImage(RequestSource requestSource, File image);
}
