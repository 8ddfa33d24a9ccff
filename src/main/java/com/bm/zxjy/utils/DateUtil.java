package com.bm.zxjy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The request timestamp (seconds) and date texts for times given in milliseconds.
 */
public class DateUtil {

	/** Seconds since the epoch. */
	public static long timestamp() {
		return System.currentTimeMillis() / 1000L;
	}

	/** yyyy-MM-dd */
	public static String getTime(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** yyyy-MM-dd HH:mm */
	public static String getTimeTwo(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getTimeThree(long millis) {
		return format("yyyy-MM-dd HH:mm:ss", millis);
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
