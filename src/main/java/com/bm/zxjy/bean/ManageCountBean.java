package com.bm.zxjy.bean;

/**
 * Each value is a numeric string, as in the sample "66"; parse before summing.
 */
public class ManageCountBean extends BaseBean {
	/*
	 * "ug": "66", "cm": "4", "cc": "9", "to": "87", "ym": "0", "ct": "6"
	 */

	public String ug;
	public String cm;
	public String cc;
	public String ym;
	public String to;
	public String ct;

}
