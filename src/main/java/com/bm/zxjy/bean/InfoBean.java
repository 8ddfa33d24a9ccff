/*
 * Wraps a single info string in a serializable bean.
 */
package com.bm.zxjy.bean;

public class InfoBean extends BaseBean {
	public String info;
}
