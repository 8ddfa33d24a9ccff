/*
 * Typed reply whose single data object is parsed as an InfoBean.
 */
package com.bm.zxjy.net.response.my;

import com.bm.zxjy.bean.InfoBean;
import com.bm.zxjy.net.response.DataResponse;

public class MyResponse extends DataResponse<InfoBean> {
	
}
