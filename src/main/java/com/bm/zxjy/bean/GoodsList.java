/*
 * Holds one page of goods: count, page p and the items in list.
 */
package com.bm.zxjy.bean;

public class GoodsList extends BaseBean {
	public String count;
	public String p;

	public GoodsInfoBean[] list;
}
