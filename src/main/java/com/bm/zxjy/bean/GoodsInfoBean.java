/*
 * Describes one goods item; is_sale, is_hot and is_new are strings.
 */
package com.bm.zxjy.bean;

public class GoodsInfoBean {
	public String id;
	public String cname;
	public String name;
	public String format;
	public String price;
	public String unit;
	public String is_sale;
	public String[] pics;

	public String is_hot;
	public String is_new;
}
