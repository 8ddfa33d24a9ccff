/*
 * Holds one nested brand object under the brand key.
 */
package com.bm.zxjy.bean;

public class AboutBean extends BaseBean {
	public AboutBrandBean brand;
}
