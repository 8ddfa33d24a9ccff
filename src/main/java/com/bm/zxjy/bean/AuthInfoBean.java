/*
 * Holds one authentication record, with status read as an int.
 */
package com.bm.zxjy.bean;

public class AuthInfoBean extends BaseBean {
	// {"result":"ok","desc":null,"id":"1","type":"\u4e2a\u4eba","name":"\u5f20\u4e09","mid":"1",
	// "card_img":"...",
	// "status":0,"ps":"","head_img":null,"add_time":1464925442,"auth_time":0}
	public String id;
	public String type;
	public String name;
	public String mid;
	public String card_img;
	public int status;
	public String ps;
	public String head_img;
	/**
	 * add_time and auth_time are unquoted numbers in the sample, so they map to long.
	 */
	public long add_time;
	public long auth_time;
}
