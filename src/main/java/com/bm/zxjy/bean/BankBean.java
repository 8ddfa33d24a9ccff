/*
 * Pairs a bank name with a short string field, chr.
 */
package com.bm.zxjy.bean;

public class BankBean extends BaseBean {
	public String name;
	public String chr;
}
