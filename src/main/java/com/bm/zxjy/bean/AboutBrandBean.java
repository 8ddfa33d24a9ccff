/*
 * Carries two text fields, about and pic, as nested data.
 */
package com.bm.zxjy.bean;

public class AboutBrandBean extends BaseBean {
	public String about;
	public String pic;
}
