/*
 * Lists the activities that can receive a plain-text send intent and removes unwanted targets by
 * matching words in their component class names.
 */
package com.pelderix.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

	public static List<ResolveInfo> getSendApps ( Context context , String subject , String text ) {
		Intent intent = new Intent ( Intent.ACTION_SEND );
		intent.setType ( "text/plain" );
		intent.putExtra ( Intent.EXTRA_SUBJECT , subject );
		intent.putExtra ( Intent.EXTRA_TEXT , text );
		PackageManager pm = context.getPackageManager ( );
		List<ResolveInfo> packages = pm.queryIntentActivities ( intent , 0 );
		return filterTrashApps ( packages );
	}

	/**
	 * Drops share targets whose component name mentions search, bluetooth, mozilla sync or wifidirect.
	 */
	public static List<ResolveInfo> filterTrashApps ( List<ResolveInfo> resolveInfo ) {
		List<ResolveInfo> filtered = new ArrayList<ResolveInfo> ( resolveInfo.size ( ) );
		for ( ResolveInfo pi : resolveInfo ) {
			// Uses the service info when the entry has no activity info.
			ComponentInfo ci = pi.activityInfo == null ? pi.serviceInfo : pi.activityInfo;
			// Matching is by substring anywhere in the lowercased class name, so a name containing
			// "research" is also dropped because it contains "search".
			String pn = ci.name.toLowerCase ( );
			if ( pn.contains ( "search" ) ) {
				continue;
			} else if ( pn.contains ( "bluetooth" ) ) {
				continue;
			} else if ( pn.contains ( "mozilla" ) && pn.contains ( "sync" ) ) {
				continue;
			} else if ( pn.contains ( "wifidirect" ) ) {
				continue;
			}
			filtered.add ( pi );
		}
		return filtered;
	}
}
