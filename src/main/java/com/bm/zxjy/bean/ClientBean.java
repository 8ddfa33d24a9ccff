/*
 * Holds one client record with contact, source, status and level text.
 */
package com.bm.zxjy.bean;

public class ClientBean extends BaseBean {
	// {"result":"ok","desc":null,"id":"4","mid":"3","name":"\u6d4b\u8bd5\u4ebf\u732b\u52a8\u6570120\u4e07",
	// "tel":"...","fax":"...","url":"","addr":"\u91cd\u5e86\u5e02",
	// "source":"+\u8d44\u6e90","status":"\u6210\u4ea4\u5ba2\u6237","add_time":"1464962892",
	// "update_time":"1465803823","finish_time":"1464863841","level":"\u8d85\u4eba\u5b66\u9662"}
	public String name;
	public String tel;
	public String fax;
	public String url;
	public String addr;
	public String source;
	public String status;
	/**
	 * add_time and finish_time map to long, while update_time stays a String, though the sample
	 * quotes all three.
	 */
	public long add_time;
	public String update_time;
	public long finish_time;
	public String level;
}
