package com.bm.zxjy.net.response;

import com.bm.zxjy.bean.TokenBean;

/**
 * 获取Tocken
 *
 */
public class GetTokenResponse extends DataResponse<TokenBean> {
	
}
