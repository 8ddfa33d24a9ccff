/*
 * Describes one goods line of an order, with pics mapped from a JSON array of strings.
 */
package com.bm.zxjy.bean;

import com.google.gson.annotations.SerializedName;

public class OrderGoodsBean extends BaseBean {
	// {"item_id":"9","item_num":"1","base_price":"100.00",
	// "order_id":"1","add_time":"1465973864",
	// "name":"","pics":["","..."]}
	public String item_id;
	public String item_num;
	/**
	 * Gson fills price from the JSON key base_price.
	 */
	@SerializedName("base_price")
	public String price;
	public String order_id;
	public String name;
	public String[] pics;
}
