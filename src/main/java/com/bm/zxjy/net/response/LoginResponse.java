package com.bm.zxjy.net.response;

import com.bm.zxjy.bean.LoginCodeBean;

/**
 * 登录返回
 *
 */
public class LoginResponse extends DataResponse<LoginCodeBean> {
	
}
