package com.bm.zxjy.bean;

/**
 * Holds a count and the OrderBean entries of an order list.
 */
public class OrderList extends BaseBean {
	public String count;
	public OrderBean[] list;
}
