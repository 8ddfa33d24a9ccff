package com.bm.zxjy.bean;

/**
 * Describes one card template: id, card_url and sort, all strings.
 */
public class NameCardTemplateBean extends BaseBean {
	public String id;
	public String card_url;
	public String sort;
}
