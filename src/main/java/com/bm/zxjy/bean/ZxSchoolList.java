package com.bm.zxjy.bean;

/**
 * Holds one page of ZxSchoolBean entries with count and page p.
 */
public class ZxSchoolList extends BaseBean {
	public String count;
	public String p;
	public ZxSchoolBean[] list;
}
