package com.bm.zxjy.bean;

/**
 * Holds one price option; MyVipPriceAdapter shows its price and desc.
 */
public class VipPriceBean extends BaseBean {
	public String year;
	public String price;
	public String desc;
	public String description;
}
