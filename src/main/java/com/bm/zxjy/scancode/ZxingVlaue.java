/*
 * Holds four string values read from a scanned code. paserStr takes them in order, one from each
 * "&"-separated segment, using the text after that segment's first "=".
 */
package com.bm.zxjy.scancode;

import java.io.Serializable;

public class ZxingVlaue implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tableUuid;
	public String merUuid;
	public String tableNum;
	public String merName;

	/** Null when str lacks the three "&" that separate its four values. */
	public static ZxingVlaue paserStr(String str) {
		if (str.split("&", -1).length < 4) {
			return null;
		}
		ZxingVlaue value = new ZxingVlaue();
		int index = str.indexOf("=");
		int index2 = str.indexOf("&");
		// For "t=1&m=2&n=3&name=4" this gives tableUuid "1", merUuid "2", tableNum "3" and merName
		// "4".
		value.tableUuid = str.substring(index + 1, index2);

		str = str.substring(index2 + 1);
		index = str.indexOf("=");
		index2 = str.indexOf("&");
		value.merUuid = str.substring(index + 1, index2);

		str = str.substring(index2 + 1);
		index = str.indexOf("=");
		index2 = str.indexOf("&");
		value.tableNum = str.substring(index + 1, index2);

		str = str.substring(index2 + 1);
		index = str.indexOf("=");
		// The last value runs to the end of the string, so "a=1&b=2&c=3&d=4&e" gives merName
		// "4&e".
		value.merName = str.substring(index + 1, str.length());
		return value;
	}

}
