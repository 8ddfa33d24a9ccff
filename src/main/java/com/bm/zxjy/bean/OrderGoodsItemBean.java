/*
 * Has the same line shape as OrderGoodsBean, but pics is a single string.
 */
package com.bm.zxjy.bean;

import com.google.gson.annotations.SerializedName;

public class OrderGoodsItemBean extends BaseBean {
	// "item_id":"18","item_num":1,
	// "base_price":"100.00","order_id":"7","id":"7",
	// "name":"\u5546\u54c112","pics":"..."
	public String item_id;
	public String item_num;
	/**
	 * Gson fills price from base_price.
	 */
	@SerializedName("base_price")
	public String price;
	public String order_id;
	public String name;
	public String pics;
}
