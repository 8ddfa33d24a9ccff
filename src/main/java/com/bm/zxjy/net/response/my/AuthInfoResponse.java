package com.bm.zxjy.net.response.my;

import com.bm.zxjy.bean.AuthInfoBean;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 获取认证信息返回
 *
 */
public class AuthInfoResponse extends DataResponse<AuthInfoBean> {
	
}
