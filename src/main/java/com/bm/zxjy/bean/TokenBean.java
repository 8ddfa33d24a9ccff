package com.bm.zxjy.bean;

/**
 * Holds an access token and its expires_in value as an int.
 */
public class TokenBean extends BaseBean {
	// {"result":"ok","desc":null,"access_token":
	// "<ACCESS_TOKEN>",
	// "expires_in":7200}
	public String access_token;
	public int expires_in;
}
