/*
 * Holds six amount totals as strings.
 */
package com.bm.zxjy.bean;

public class MyPromotionRecordBean extends BaseBean {
	// {"result":"ok","desc":null,"amout_surplus":"57","amout_today":"0",
	// "amout_income":"67","amout_promo":"10","amout_vip":"0","amout_reg":"0"}
	public String amout_surplus;
	public String amout_today;
	public String amout_income;
	public String amout_promo;
	public String amout_vip;
	public String amout_reg;
}
