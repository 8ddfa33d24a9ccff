package com.bm.zxjy.utils;

import android.content.Context;

/**
 * Reads String settings from the app's preferences file (the one FileUtils.File_SharedPreferences
 * uses); returns null when the key was never written.
 */
public class MyUtil {

	public static String readPreferences(Context context, String key) {
		return (String) FileUtils.File_SharedPreferences.get(context, key, null);
	}
}
