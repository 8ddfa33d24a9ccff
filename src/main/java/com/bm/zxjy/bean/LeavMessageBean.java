package com.bm.zxjy.bean;

/**
 * Holds one message with contact, reply and both timestamps as long.
 */
public class LeavMessageBean extends BaseBean {
	public String id;
	public String name;
	public String contact;
	public String qq;
	public long add_time;
	public String content;
	public String reply;
	public long reply_time;
}
