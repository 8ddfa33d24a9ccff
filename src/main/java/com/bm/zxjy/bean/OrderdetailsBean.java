package com.bm.zxjy.bean;

/**
 * Holds the full detail of one order. Only part of the sample's keys are mapped, and keys with no
 * matching field, such as is_pay and trade_no, have nowhere to land. Its fields match OrderBean,
 * except that items uses a different line type.
 */
public class OrderdetailsBean extends BaseBean {
	// {"result":"ok","desc":null,"id":"40",
	// "order_num":"20160607154720_7392",
	// "order_sn":"20160607154720_7392",
	// "mid":"78","add_time":1465285640,
	// "name":"...","tel":"","address":"",
	// "ps":"","amount":"0.01","is_pay":"0","ststus":1,
	// "is_auth":"0","auth_id":"0","is_show":"0","is_read":"0"
	// ,"finish_time":0,"cancel_time":0,"trade_type":"alipay_pc_direct"
	// ,"trade_no":"","ps_admin":"",
	// "promo_mid":"0","s_id":"","db_timestamp":1465285656,"ip":""
	// ,"reason":"","flag_trash":"0","is_rebuy":"0","ext_city":"D"
	// ,"ext_province":"A","ext_address":"222","items":[{"id":"59",
	// "item_id":"1","item_num":"1","base_price":"0.01"
	// ,"order_id":"40","add_time":"1465285655","name":"","pics":""}]}
	public String id;
	public String order_sn;
	public String name;
	public String tel;
	public String address;
	public String ps;
	public String amount;
	public String is_read;
	public String reason;
	/**
	 * The three timestamps are unquoted numbers in the sample, and finish_time and cancel_time are
	 * 0 there.
	 */
	public long add_time;
	public long finish_time;
	public long cancel_time;
	/**
	 * ststus is an int, matching the unquoted 1 in the sample.
	 */
	public int ststus;
	public String trade_type;

	/**
	 * OrderGoodsItemBean keeps pics as one string, as the sample sends a string there, not an
	 * array.
	 */
	public OrderGoodsItemBean[] items;
	public String order_num;

}
