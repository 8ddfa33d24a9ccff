/*
 * Server reply with one object of type T next to the inherited info and error.
 */
package com.bm.zxjy.net.response;

public class DataResponse<T> extends BaseResponse {

	public T data;
}
