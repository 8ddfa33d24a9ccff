/*
 * Produces a random eight-digit decimal string, 10000000 through 99999999.
 */
package com.bm.zxjy.utils;

public class MathUtils {

	public static String randomNum8() {
		return String.valueOf((int) (89999999 * Math.random() + 10000000));
	}

}
