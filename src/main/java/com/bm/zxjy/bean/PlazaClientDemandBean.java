package com.bm.zxjy.bean;

/**
 * Holds one client demand entry with contact, type and location fields.
 */
public class PlazaClientDemandBean extends BaseBean {
	// {"id":"14","mid":"159","name":"\u6d4b\u8bd5","tel":"...",
	// "details":"\u5f88\u597d","add_time":"1441697725","type":"3","flag":"0",
	// "demand_sn":"","upic":"","qq":""}
	public String id;
	public String name;
	public String tel;
	public String content;
	public long add_time;

	public String type;
	public String upic;
	public String qq;
	public String mid;
	/**
	 * province, city and county do not appear among the sample's keys.
	 */
	public String province;
	public String city;
	public String county;
}
