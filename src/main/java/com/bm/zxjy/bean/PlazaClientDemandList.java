package com.bm.zxjy.bean;

/**
 * Holds one page of demands: count, p, pagesize and entries.
 */
public class PlazaClientDemandList extends BaseBean {

	// "count":4,"p":"1","pagesize":"15"
	public String count;
	public String p;
	public String pagesize;
	public PlazaClientDemandBean[] list;
}
