/*
 * Hashes the bytes with MD5 into a 32-character lowercase hex string, or returns null if hashing
 * fails.
 */
package com.bm.zxjy.utils;

import java.security.MessageDigest;

/**
 * Lowercase hex MD5, used for the request sign.
 */
public class MD5 {

	public static String getMessageDigest(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking gives 0..255, so byte -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
