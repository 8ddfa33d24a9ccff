/*
 * A plain id and name pair nested in Province, not Serializable.
 */
package com.bm.zxjy.bean;

public class City{
	public String id;
	public String name;
}
