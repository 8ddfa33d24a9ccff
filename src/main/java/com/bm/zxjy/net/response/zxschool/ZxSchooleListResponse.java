package com.bm.zxjy.net.response.zxschool;

import com.bm.zxjy.bean.ZxSchoolList;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 咨询列表
 *
 */
public class ZxSchooleListResponse extends DataResponse<ZxSchoolList> {
	
}
