package com.bm.zxjy.bean;

/**
 * Pairs a title_name string with a url string.
 */
public class WebBean extends BaseBean {
	public String title_name;
	public String url;
}
