/*
 * Base fields shared by every typed reply: info message, error value, and R_OK.
 */
package com.bm.zxjy.net.response;

public class BaseResponse {

	public static final String R_OK = "0";
	public String info;
	public String error;
}
