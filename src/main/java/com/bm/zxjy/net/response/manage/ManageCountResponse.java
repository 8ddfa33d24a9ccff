package com.bm.zxjy.net.response.manage;

import com.bm.zxjy.bean.ManageCountBean;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 我的管理数量
 *
 */
public class ManageCountResponse extends DataResponse<ManageCountBean> {
	
}
