/*
 * Holds one area record; id, pid and level stay strings.
 */
package com.bm.zxjy.bean;

public class AreaBean extends BaseBean {
	public String id;
	public String oid;
	public String name;
	public String pid;
	public String level;
	public String status;
}
