package com.bm.zxjy.bean;

/**
 * Holds a code and its expires_in value, both as strings.
 */
public class LoginCodeBean extends BaseBean {
	public String code;
	public String expires_in;
}
