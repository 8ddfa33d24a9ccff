/*
 * Server reply with an array payload next to the inherited info and error fields.
 */
package com.bm.zxjy.net.response;

public class ArrayResponse<T> extends BaseResponse {

	public T[] data;
}
