package com.bm.zxjy.utils;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding with the first 8 UTF-8 bytes of the key; cipher text is standard Base64.
 */
public class DES {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encode(String key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(out);
	}

	/**
	 * Returns null when the text cannot be decoded or decrypted.
	 */
	public static String decodeValue(String key, String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			byte[] out = cipher.doFinal(Base64.getDecoder().decode(cipherText));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES");
	}
}
