package com.bm.zxjy.net.response.my;

import com.bm.zxjy.bean.PromotionRecordBean;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 推广记录
 *
 */
public class PromotionRecResponse extends DataResponse<PromotionRecordBean> {
	
}
