/*
 * Bitmap loading helpers that measure an image file without decoding its pixels, work out a
 * downsampling factor for a target size, and then decode at that reduced size. The usual path is
 * getImageBounds for width and height, then calculateInSampleSize to turn them into an integer
 * factor, then a decode call with that factor set as inSampleSize. Decoding goes through
 * instrumented wrappers around BitmapFactory.
 */
package com.pelderix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.IOUtils;

public class ImageHelper {

	public static BitmapFactory.Options getImageBounds ( String file ) {

		// Get image information (in-memory)
		BitmapFactory.Options bo = new BitmapFactory.Options ( );
		// In bounds mode the decode returns no bitmap, so the result is read only from outWidth
		// and outHeight of the options object.
		bo.inJustDecodeBounds = true; // don't load into memory, only bounds
		BitmapFactoryInstrumentation.decodeFile ( file , bo );

		return bo;
	}

	public static BitmapFactory.Options getImageBounds ( File file ) {

		// Get image information (in-memory)
		BitmapFactory.Options bo = new BitmapFactory.Options ( );
		bo.inJustDecodeBounds = true; // don't load into memory, only bounds
		BitmapFactoryInstrumentation.decodeFile ( file.getPath ( ) , bo );

		return bo;
	}

	/**
	 * Calculate a scale-down multiple for the requested image to fit the given destination dimensions.
	 *
	 * @param file the image file to be decoded
	 * @param dstWidth the width of the rectangle to fit the image
	 * @param dstHeight the height of the rectangle to fit the image
	 * @param minimize <i>true</i> to use the smaller of the width and height ratios (the image may exceed one destination dimension), <i>false</i> to use the larger one.
	 * @return scale multiple, at least 1
	 */
	public static int getOptimizedScale ( File file , int dstWidth , int dstHeight , final boolean minimize ) {
		BitmapFactory.Options bo = getImageBounds ( file );

		return calculateInSampleSize ( bo , dstWidth , dstHeight , minimize );
	}

	/**
	 * Calculate scale multiple for resizing-down image to fit
	 * given dimensions
	 *
	 * @param options image information to be resized (only width and height are used)
	 * @param reqWidth destination image width
	 * @param reqHeight destination image height
	 * @param reqSmallest <i>true</i> to use the smaller of the width and height ratios, <i>false</i> to use the larger one
	 * @return scale multiple, at least 1
	 */
	public static int calculateInSampleSize ( BitmapFactory.Options options , int reqWidth , int reqHeight , boolean reqSmallest ) {
		return calculateInSampleSize ( options.outWidth , options.outHeight , reqWidth , reqHeight , reqSmallest );
	}

	/**
	 * Calculate scale multiple for resizing-down image
	 * to fit given dimensions
	 *
	 * @param imgWidth input image width
	 * @param imgHeight input image height
	 * @param reqWidth destination image width
	 * @param reqHeight destination image height
	 * @param reqSmallest <i>true</i> to use the smaller of the width and height ratios, <i>false</i> to use the larger one
	 * @return scale multiple or 1 => do not scale
	 */
	public static int calculateInSampleSize ( int imgWidth , int imgHeight , int reqWidth , int reqHeight , final boolean reqSmallest ) {
		int inSampleSize = 1;

		// When either target side is zero or negative, only the defined side is compared, height
		// first; if both are undefined the factor stays 1. Example: image height 1200 with
		// reqHeight 300 and reqWidth 0 gives round(4.0) = 4.
		if ( reqHeight <= 0 || reqWidth <= 0 ) { // workaround for a case when either width or height undefined
			if ( reqHeight > 0 && imgHeight > reqHeight ) {
				inSampleSize = Math.round ( (float)imgHeight / (float)reqHeight );
			} else if ( reqWidth > 0 && imgWidth > reqWidth ) {
				inSampleSize = Math.round ( (float)imgWidth / (float)reqWidth );
			}
		} else if ( imgHeight > reqHeight || imgWidth > reqWidth ) {
			final int heightRatio = Math.round ( (float)imgHeight / (float)reqHeight );
			final int widthRatio = Math.round ( (float)imgWidth / (float)reqWidth );

			// For a 2000x1000 image and a 500x500 target, heightRatio is 2 and widthRatio is 4, so
			// reqSmallest picks 2 and otherwise 4.
			inSampleSize = reqSmallest // which sample size to choose smallest or the greatest
					? Math.min ( heightRatio , widthRatio )
					: Math.max ( heightRatio , widthRatio );
		}

		// Rounding can yield 0: a 1000x100 image with a 500x500 target gives heightRatio
		// round(0.2) = 0 and widthRatio 2, min picks 0, and this clamps it to 1. Ratios such as
		// 1.4 round down to 1, so slightly oversized images are not shrunk.
		return Math.max ( 1 , inSampleSize ); // have at least "1" minimum scale factor
	}

	public static Drawable decodeImageFromFile ( File file , int reqWidth , int reqHeight , final boolean reqSmallest ) {
		Drawable draw = null;
		try {
			// Decode image size
			BitmapFactory.Options o = getImageBounds ( file );

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options ( );
			// Only the measured width and height are reused; the second options object is new, so
			// inJustDecodeBounds is off and pixels are actually decoded.
			o2.inSampleSize = calculateInSampleSize ( o , reqWidth , reqHeight , reqSmallest );
			FileInputStream fis = new FileInputStream ( file );
			Bitmap bmp = BitmapFactoryInstrumentation.decodeStream ( fis , null , o2 );
			IOUtils.closeQuietly ( fis );
			draw = new BitmapDrawable ( bmp );
		} catch ( FileNotFoundException e ) {
			// ignore
		}
		// A missing file leaves draw null, so callers must handle a null result.
		return draw;
	}

	public static Bitmap decodeBitmapFromFile ( String file , int reqWidth , int reqHeight , final boolean reqSmallest ) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options ( );
		options.inJustDecodeBounds = true;
		// Only fills outWidth and outHeight; the return value is ignored because bounds mode
		// produces no bitmap.
		BitmapFactoryInstrumentation.decodeFile ( file , options );

		// Calculate inSampleSize
		final BitmapFactory.Options options2 = new BitmapFactory.Options ( );
		options2.inSampleSize = calculateInSampleSize ( options , reqWidth , reqHeight , reqSmallest );

		// Decode bitmap with inSampleSize set
		return BitmapFactoryInstrumentation.decodeFile ( file , options2 );
	}

	public static Bitmap decodeScaledBitmapFromFile ( String file , int scale ) {
		Bitmap bmp = null;
		BitmapFactory.Options o2 = new BitmapFactory.Options ( );
		// The scale is passed through unchanged, so the caller chooses the factor, for example one
		// from getOptimizedScale.
		o2.inSampleSize = scale;
		try {
			FileInputStream fis = new FileInputStream ( file );
			bmp = BitmapFactoryInstrumentation.decodeStream ( fis , null , o2 );
			IOUtils.closeQuietly ( fis );
		} catch ( FileNotFoundException e ) {
			// ignore
		}
		// Returns null when the path does not exist.
		return bmp;
	}

	public static Bitmap decodeScaledBitmapFromFile ( File file , int scale ) {
		Bitmap bmp = null;
		BitmapFactory.Options o2 = new BitmapFactory.Options ( );
		o2.inSampleSize = scale;
		try {
			FileInputStream fis = new FileInputStream ( file );
			bmp = BitmapFactoryInstrumentation.decodeStream ( fis , null , o2 );
			IOUtils.closeQuietly ( fis );
		} catch ( FileNotFoundException e ) {
			// ignore
		}
		return bmp;
	}
}
