/*
 * Orders map keys by String.compareTo, so uppercase sorts before lowercase.
 */
package com.bm.zxjy.utils;

import java.util.Comparator;

/**
 * 定义map按照key的字典顺序升序排列
 */
class MapKey implements Comparator<String> {

	@Override
	public int compare(String str1, String str2) {
		return str1.compareTo(str2);
	}
}
