package com.bm.zxjy.bean;

/**
 * Holds one order with buyer details, amount, timestamps and goods lines.
 */
public class OrderBean extends BaseBean {
	public String id;
	public String order_sn;
	public String name;
	public String tel;
	public String address;
	public String ps;
	public String amount;
	public String is_read;
	public String reason;
	public long add_time;
	public long finish_time;
	public long cancel_time;
	public int ststus;
	public String trade_type;

	/**
	 * Lines use OrderGoodsBean, whose pics is an array.
	 */
	public OrderGoodsBean[] items;
	public String order_num;
}
