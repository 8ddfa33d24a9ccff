package com.bm.zxjy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Storage helpers.
 */
public class FileUtils {

	/**
	 * Wrapper around one SharedPreferences file that stores and reads a value by its type; any
	 * other type is stored as its toString().
	 */
	public static class File_SharedPreferences {

		private static final String FILE_NAME = "share_data";

		private static SharedPreferences prefs(Context context) {
			return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}

		public static void put(Context context, String key, Object value) {
			SharedPreferences.Editor editor = prefs(context).edit();
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else {
				editor.putString(key, value == null ? null : value.toString());
			}
			editor.apply();
		}

		/**
		 * Reads the value with the type of defaultValue; a String default (or null) reads a String.
		 */
		public static Object get(Context context, String key, Object defaultValue) {
			SharedPreferences sp = prefs(context);
			if (defaultValue instanceof Integer) {
				return sp.getInt(key, (Integer) defaultValue);
			} else if (defaultValue instanceof Boolean) {
				return sp.getBoolean(key, (Boolean) defaultValue);
			} else if (defaultValue instanceof Float) {
				return sp.getFloat(key, (Float) defaultValue);
			} else if (defaultValue instanceof Long) {
				return sp.getLong(key, (Long) defaultValue);
			}
			return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
		}

		public static void remove(Context context, String key) {
			prefs(context).edit().remove(key).apply();
		}
	}
}
