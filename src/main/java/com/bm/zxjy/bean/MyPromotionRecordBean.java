package com.bm.zxjy.bean;

public class MyPromotionRecordBean extends BaseBean {
	// {"result":"ok","desc":null,"amout_surplus":"57","amout_today":"0",
	// "amout_income":"67","amout_promo":"10","amout_vip":"0","amout_reg":"0"}
	public String amount_surplus;
	public String amount_today;
	public String amount_income;
	public String amount_promo;
	public String amount_vip;
	public String amount_reg;
}
