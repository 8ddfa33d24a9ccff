/*
 * Holds one case record with its text sections and pictures.
 */
package com.bm.zxjy.bean;

public class CaseBean extends BaseBean {
	/*
	 * {"id":"7","mid":"279","add_time":"1437663889","title":"","name":"","age":
	 * "0","sex":"","feel":"","analyse":"","method":"","conclude":"","water":
	 * "0","statement":""}
	 */
	public String mid;
	public String caseid;
	public long add_time;
	public String title;
	public String name;
	public String age;
	public String sex;
	public String feel;
	public String analyse;
	public String method;
	public String conclude;
	public String water;
	public String statement;
	/**
	 * Each nested CaseImgBean carries the caseid it belongs to.
	 */
	public CaseImgBean[] list_pics;
}
