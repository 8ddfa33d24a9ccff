/*
 * Typed reply whose single data object is parsed as an AboutBean.
 */
package com.bm.zxjy.net.response.my;

import com.bm.zxjy.bean.AboutBean;
import com.bm.zxjy.net.response.DataResponse;

public class MyAboutResponse extends DataResponse<AboutBean> {
	
}
