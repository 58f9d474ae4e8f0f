package com.pelderix.android.support.util;

import android.content.Context;

/**
 * Looks up resources by name, for library code that cannot refer to the application's R class.
 * Every lookup gives 0 when the resource is absent.
 */
public class ResourceHelper {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	/**
	 * Returns null when the application has no string with this name.
	 */
	public static String getString(Context context, String name) {
		int id = getStringId(context, name);
		return id != 0 ? context.getString(id) : null;
	}

	public static int getAttrId(Context context, String name) {
		return getIdentifier(context, name, "attr");
	}

	/**
	 * Looks the attribute up among the system ("android") attributes.
	 */
	public static int getSysAttrId(Context context, String name) {
		return context.getResources().getIdentifier(name, "attr", "android");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
