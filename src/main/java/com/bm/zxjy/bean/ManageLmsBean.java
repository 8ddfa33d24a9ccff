package com.bm.zxjy.bean;

/**
 * Holds one message and its reply, shaped like LeavMessageBean without qq.
 */
public class ManageLmsBean extends BaseBean {
	public String id;
	public String name;
	public String contact;
	public long add_time;
	public String content;
	public String reply;
	public long reply_time;
}
