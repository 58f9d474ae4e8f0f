/*
 * Static queries against Android system services about the device: network connectivity, an
 * identifier, telephony support and tablet-sized screens, plus a helper that opens an app's store
 * page. Each method looks up its own system service from the given context and keeps no state
 * between calls.
 */
package com.pelderix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {

	public static boolean isInternetAvailable ( Context ctx ) {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService ( Context.CONNECTIVITY_SERVICE );
		NetworkInfo ni = cm.getActiveNetworkInfo ( );
		// No active network gives null, which counts as offline; a network that exists but is not
		// connected also yields false.
		return ( ni != null && ni.isConnected ( ) );
	}

	/**
	 * Attempts to get one of the device IDs. Tries the telephony device ID, the "android_id" system property and the Android ID in this order.
	 * Depending on the implementation (device, Android SDK version, etc) one ID may work while the other may not (or vice-versa). Can return null.
	 *
	 * @param ctx Android context
	 * @return one of the device IDs or null
	 * @deprecated the SIM IMEI number is not a proper device ID. If possible use better means, such as your own account registration process or device
	 *             registration process.
	 */
	@Deprecated
	public static String getDeviceId ( Context ctx ) {
		TelephonyManager tm = (TelephonyManager)ctx.getSystemService ( Context.TELEPHONY_SERVICE );
		String id = tm.getDeviceId ( );
		// Each later source is read only when the previous one returned null; an empty string
		// counts as a result and stops the search.
		if ( id == null ) {
			id = System.getProperty ( "android_id" );
			if ( id == null ) {
				id = Settings.Secure.getString ( ctx.getContentResolver ( ) , Settings.Secure.ANDROID_ID );
			}
		}
		return id;
	}

	/**
	 * Are we able to place phone calls?
	 *
	 * @param ctx Android context
	 * @return true or false
	 */
	public static boolean isCanCall ( Context ctx ) {
		TelephonyManager tm = (TelephonyManager)ctx.getSystemService ( Context.TELEPHONY_SERVICE );
		// Any phone type other than none, such as GSM or CDMA, counts as able to call.
		return tm.getPhoneType ( ) != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * A tablet is a device with at least a large screen layout and at least medium density.
	 */
	public static boolean isTablet ( Context ctx ) {
		// screen size bits of screenLayout, 3 = large
		boolean large = ( ( ctx.getResources ( ).getConfiguration ( ).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE );
		boolean tablet = false;
		// Density is checked only when the screen is at least large, so smaller screens return
		// false without querying the window manager.
		if ( large ) {
			DisplayMetrics metrics = new DisplayMetrics ( );

			WindowManager windowManager = (WindowManager)ctx.getSystemService ( Context.WINDOW_SERVICE );
			windowManager.getDefaultDisplay ( ).getMetrics ( metrics );
			// Density at or above the default bucket qualifies; a large screen with lower density
			// still returns false.
			tablet = metrics.densityDpi >= DisplayMetrics.DENSITY_DEFAULT;
		}
		return tablet;
	}

	public static enum Market {
		AMAZON, GOOGLE, SAMSUNG
	}

	/**
	 * Opens your application link in the given apps market.
	 *
	 * @param ctx activity used to start the market
	 * @param m the apps market
	 * @return true if the market app or the market web page could be opened
	 * @throws IllegalArgumentException if unsupported Apps Market specified
	 */
	public static boolean openAppLink ( Activity ctx , Market m ) {
		// Passes the calling app's own package, so the listing shown is the current application's.
		return openAppLink ( ctx , m , ctx.getPackageName ( ) );
	}

	/**
	 * Opens a given application link in the given apps market. Falls back to the market web page if the market app can't be started.
	 *
	 * @param ctx activity used to start the market
	 * @param m the apps market
	 * @param applicationPackage package of the application to show
	 * @return true if the market app or the market web page could be opened
	 * @throws IllegalArgumentException if unsupported Apps Market specified
	 */
	public static boolean openAppLink ( Activity ctx , Market m , String applicationPackage ) {
		String marketActivity , marketUrl;
		// A null market throws NullPointerException here, before the default branch can run; the
		// default branch only covers enum values not handled above.
		switch(m){
			case AMAZON:
				marketActivity = "amzn://apps/android?p=" + applicationPackage; //Amazon apps market
				marketUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + applicationPackage;
			break;
			case GOOGLE:
				marketActivity = "market://details?id=" + applicationPackage; //Google apps market
				marketUrl = "http://play.google.com/store/apps/details?id=" + applicationPackage;
			break;
			case SAMSUNG:
				marketActivity = "samsungapps://ProductDetail/" + applicationPackage; //Samsung apps market
				marketUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + applicationPackage;
			break;
			default:
				throw new IllegalArgumentException ( "Unsupported apps market: " + m );
		}

		try {
			// The store app's own URI scheme is tried first; if no activity can handle it,
			// startActivity throws and control moves to the web page below.
			ctx.startActivity ( new Intent ( Intent.ACTION_VIEW , Uri.parse ( marketActivity ) ) );
			return true;
		} catch ( Exception e1 ) {
			try {
				// The web URL is opened with the same view action; if that also throws, the method
				// reports false instead of propagating the exception.
				ctx.startActivity ( new Intent ( Intent.ACTION_VIEW , Uri.parse ( marketUrl ) ) );
				return true;
			} catch ( Exception e2 ) {
				return false;
			}
		}
	}

}
