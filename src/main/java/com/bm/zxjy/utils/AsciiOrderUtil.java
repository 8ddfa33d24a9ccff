/*
 * Builds a request signature by sorting the parameters by key and joining them as k=v& pairs. A
 * fixed key pair is appended, and the MD5 digest of the result is returned.
 */
package com.bm.zxjy.utils;

import android.annotation.SuppressLint;

import java.util.Map;
import java.util.TreeMap;

@SuppressLint("DefaultLocale")
public class AsciiOrderUtil {
	public static Map<String, String> sortMapByKey(Map<String, String> map) {
		// Null or empty input yields null, so getSign needs at least one entry.
		if (map == null || map.isEmpty()) {
			return null;
		}
		Map<String, String> sortMap = new TreeMap<String, String>(new MapKey());
		sortMap.putAll(map);
		return sortMap;
	}

	
	public static String getSign(Map<String, String> map) {
		Map<String, String> ordermap = AsciiOrderUtil.sortMapByKey(map);
		StringBuffer sb = new StringBuffer();
		// For example, {b=2, a=1} becomes "a=1&b=2&" before the key pair is appended.
		for (String str : ordermap.keySet()) {
			sb.append( str + "=" + ordermap.get(str) + "&");
		}
		sb.append("key=SIGN_KEY_PLACEHOLDER");
		
		return MD5.getMessageDigest(sb.toString().getBytes());
	}
}
