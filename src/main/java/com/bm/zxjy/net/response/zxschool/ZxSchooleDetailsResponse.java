package com.bm.zxjy.net.response.zxschool;

import com.bm.zxjy.bean.ZxSchoolBean;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 咨询学校详情
 *
 */
public class ZxSchooleDetailsResponse extends DataResponse<ZxSchoolBean> {
	
}
