package com.bm.zxjy.bean;

/**
 * Holds one page of messages: count, page p and entries.
 */
public class LeavMessageList extends BaseBean {
	public String count;
	public String p;
	public LeavMessageBean[] list;

}
