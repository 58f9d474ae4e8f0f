/*
 * Decodes cached image files into bitmaps sized for each requesting view and hands them to
 * listeners. One shared instance is created lazily by getInstance. It holds an optional in-memory
 * ImageCache, keyed by request key plus sample size, and a map of image dimensions per key, so
 * that a file's bounds are read once. When a request completes with a cache file,
 * notifyRequestSuccess first runs the optional post-processor. Then, for each accepted listener,
 * it computes a sample size from the view bounds, decodes or reuses the bitmap, and calls
 * onRequestSuccess or onRequestError. The public getImage overloads let callers fetch bitmaps
 * directly from memory or from the file cache.
 */
package com.pelderix.android.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelderix.android.graphics.Size;
import com.pelderix.android.image.ImageCache;
import com.pelderix.android.util.ImageHelper;
import com.pelderix.android.util.Logger;
import com.pelderix.android.util.MostUsedMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ImageRequestService extends BaseRequestService<ImageRequestService.ImageRequestListener> {
	
	/**
	 * Each callback is first asked whether it accepts a request source; the view bounds and the
	 * lower-scale preference feed the sample-size calculation.
	 */
	public interface ImageRequestListener {
		
		boolean isRequestAccepted(RequestSource requestSource);
		boolean isPreferLowerScaleSample();
		Size getImageViewBounds();
		void onRequestSuccess(RequestSource requestSource, Bitmap result);
		void onRequestError(RequestSource requestSource, Exception error);
		
	}
	
	private static final String LOG_TAG = "ImageRequestService";
	
	// Service instance:
	private static ImageRequestService instance;
	
	// Cached data for fast access:
	private ImageCache imageCache = null;
	
	// Image post processor
	private ImageRequestPostProcessor imagePostProcessor;
	
	// Private constructor:
	private ImageRequestService(Context context) {
		super(context);
		
		imageFileSizeCache = new MostUsedMap<String, Size>(128, 1f, 128);
		
	}
	
	// Cache for image sizes from files. It is much faster than reading them from the file for each request:
	private MostUsedMap<String, Size> imageFileSizeCache;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; the context is used
	 * only when the instance is built, and later calls ignore it.
	 */
	public static synchronized ImageRequestService getInstance(Context context) {
		
		if(instance == null) {
			instance = new ImageRequestService(context);
		}
		
		return instance;
		
	}
	
	public void setImagePostProcessor(ImageRequestPostProcessor imagePostProcessor) {
		this.imagePostProcessor = imagePostProcessor;
	}
	
	// Invalidates image URL to file cache and the image cache
	public static void invalidateCache(Context context) {
		// Goes through getInstance, so it creates the service if none exists yet.
		getInstance(context).invalidateCache();
	}
		
	// Clears the image cache and drops the service instance
	public static synchronized void destroy() {
		
		// After this, the next getInstance builds a new service with no ImageCache set and an
		// empty size map.
		if(instance != null) {
			
			if(instance.imageCache != null) {
				instance.imageCache.clear();
			}
			
			instance = null;
			
		}
		
	}
	
	public static void onLowMemory() {
		
		// Does nothing when no instance exists or no ImageCache was set.
		if(instance != null) {
			
			if(instance.imageCache != null) {
				instance.imageCache.onLowMemory();
			}
			
		}

	}

	// Get image cache:
	public ImageCache getImageCache() {
		return imageCache;
	}
	
	// Set image cache:
	public void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	// Invalidates image URL to file cache and the image cache
	@Override
	public synchronized void invalidateCache() {
		
		// Base service state is cleared first, then the in-memory bitmaps.
		super.invalidateCache();
		
		if(imageCache != null) {
			imageCache.clear();
		}
			
	}
	
	@Override
	protected void notifyRequestError(RequestSource requestSource, Exception error, List<ImageRequestListener> listeners) {
		
		for(ImageRequestListener listener : listeners) {
			
			// The error is passed only to listeners that still accept this source.
			if(listener.isRequestAccepted(requestSource)) {
				listener.onRequestError(requestSource, error);
			}
			
		}
		
	}
	
	@Override
	protected void notifyRequestSuccess(RequestSource requestSource, File cacheFile, List<ImageRequestListener> listeners) {
		
		// Post-process
		if(imagePostProcessor != null) {
			
			// The post-processor may change the file, so its existence and readability are checked
			// before decoding.
			imagePostProcessor.postProcessImage(requestSource, cacheFile);
			
			// Check if file exists and accessible
			if(!cacheFile.exists() || !cacheFile.canRead()) {
				
				notifyRequestError(requestSource, new IOException("Cannot access cache image file: " + cacheFile), listeners);
				return;
				
			}
			
		}
		
		// Temporary cache for each listener - do not decode image twice or more
		HashMap<String, Bitmap> tmpImageCache = new HashMap<String, Bitmap>(listeners.size());
		
		// Construct image key:
		String baseImageKey = requestSource.getKey();
		
		// keyLenght includes the separator, so setLength(keyLenght) trims the buffer back to
		// "key|" before each sample is appended; for example, base "img7" gives keyLenght 5, and
		// sample 4 gives "img7|4". Listeners that share a sample reuse one decoded bitmap through
		// tmpImageCache.
		int keyLenght = baseImageKey.length() + 1;
		StringBuilder imageKey = new StringBuilder(keyLenght + 10);
		imageKey.append(baseImageKey).append('|');
		
		// Get image size from cache or read from file:
		Size imageFileSize = imageFileSizeCache.get(requestSource.getKey());
		
		// On a miss, only the image bounds are read, and the result is stored under the request
		// key for later requests.
		if(imageFileSize == null) {
			
			BitmapFactory.Options options = ImageHelper.getImageBounds(cacheFile);
			
			imageFileSize = new Size(options.outWidth, options.outHeight);
			
			imageFileSizeCache.put(requestSource.getKey(), imageFileSize);
			
		}
		
		// Notify all listeners:
		for(ImageRequestListener listener : listeners) {
			
			// Check if request should be handled:
			if(!listener.isRequestAccepted(requestSource)) {
				continue;
			}
			
			// Get image size:
			Size imageViewBounds = listener.getImageViewBounds();
			
			// Calculate size sample:
			int sizeSample = ImageHelper.calculateInSampleSize(imageFileSize.width, imageFileSize.height, imageViewBounds.width, imageViewBounds.height, listener.isPreferLowerScaleSample());
			
			// Construct full image key:
			imageKey.setLength(keyLenght);
			imageKey.append(sizeSample);
			
			String fullImageKey = imageKey.toString();
			
			try {
				
				Bitmap imageBitmap = tmpImageCache.get(fullImageKey);
				
				// First decode for this sample: getImage checks the ImageCache, then decodes the
				// file and stores a successful result.
				if(imageBitmap == null) {
				
					// Get image:
					imageBitmap = getImage(cacheFile, baseImageKey, sizeSample);
					
					// Check result:
					if(imageBitmap == null) {
						// A failed decode is turned into an exception so that the catch block
						// reports it as an error to this listener.
						throw new FileNotFoundException();
					}
					
					// Put into the cache:
					tmpImageCache.put(fullImageKey, imageBitmap);
					
					// Notify listener:
					if(listener.isRequestAccepted(requestSource)) {
						// Acceptance is checked again after decoding, since the listener is asked
						// before and after the work.
						listener.onRequestSuccess(requestSource, imageBitmap);
					}
					
					// Skips the second onRequestSuccess call below, which serves only bitmaps
					// reused from tmpImageCache.
					continue;
					
				}
			
				listener.onRequestSuccess(requestSource, imageBitmap);
				
			} catch(Exception e) {
				
				// Any exception, including one thrown by a listener callback, is logged and
				// reported to this listener only; the loop then moves on to the next listener.
				Logger.error(LOG_TAG, "Failed to create image", e);
				
				if(listener.isRequestAccepted(requestSource)) {
					listener.onRequestError(requestSource, e);
				}
				
			}
				
		}
		
	}
	
	/**
	 * Returns null when there is no cached file, or when onlyMemory is set and no ImageCache
	 * exists. Otherwise it computes the sample size the same way as notifyRequestSuccess and reads
	 * from memory only, or from memory and then disk.
	 */
	public Bitmap getImage(RequestSource requestSource, int viewWidth, int viewHeight, boolean preferLowerScaleSample, boolean onlyMemory) {
		
		File imageFile = getFromFileCache(requestSource);
		
		if(imageFile != null) {
			
			// Get image size from cache or read from file:
			Size imageFileSize = imageFileSizeCache.get(requestSource.getKey());
	
			if(imageFileSize == null) {
				
				BitmapFactory.Options options = ImageHelper.getImageBounds(imageFile);
				imageFileSize = new Size(options.outWidth, options.outHeight);
				imageFileSizeCache.put(requestSource.getKey(), imageFileSize);
				
			}
	
			// Calculate size sample:
			int sizeSample = ImageHelper.calculateInSampleSize(imageFileSize.width, imageFileSize.height, viewWidth, viewHeight, preferLowerScaleSample);
			
			if(!onlyMemory) {
				return getImage(imageFile, requestSource.getKey(), sizeSample);
			} else if(imageCache != null) {
				return imageCache.get(requestSource.getKey(), sizeSample);
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * With onlyMemory set, the memory result is returned even when it is null. A disk read needs a
	 * known scale, so SCALE_UNKNOWN throws IllegalArgumentException.
	 */
	public Bitmap getImage(RequestSource requestSource, int sizeSample, boolean onlyMemory) {
		
		if(imageCache != null) {
			
			Bitmap cacheData = imageCache.get(requestSource.getKey(), sizeSample);			
			if(onlyMemory || cacheData != null) {
				return cacheData;
			}
			
		}
		
		if(!onlyMemory) {
		
			if(sizeSample == ImageCache.SCALE_UNKNOWN) {
				throw new IllegalArgumentException("You cannot request image from disk cache without scale");
			}
			
			File imageFile = getFromFileCache(requestSource);
			
			if(imageFile != null) {
				return getImage(imageFile, requestSource.getKey(), sizeSample);
			}
		
		}
		
		return null;
		
	}
	
	/**
	 * Shared lookup for every path: memory first, then a scaled decode of the file, which is
	 * stored in the ImageCache only when it succeeds.
	 */
	private Bitmap getImage(File imageFile, String baseImageKey, int sizeSample) {
		
		// Check for cache
		Bitmap imageBitmap = null;
		
		if(imageCache != null) {
			imageBitmap = imageCache.get(baseImageKey, sizeSample);
		}
		
		if(imageBitmap == null) {
			
			imageBitmap = ImageHelper.decodeScaledBitmapFromFile(imageFile, sizeSample);
		
			if(imageCache != null && imageBitmap != null) {
				imageCache.put(baseImageKey, sizeSample, imageBitmap);
			}
			
		}
		
		return imageBitmap;
		
	}
	
}
