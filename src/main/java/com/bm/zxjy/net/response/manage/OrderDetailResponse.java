package com.bm.zxjy.net.response.manage;

import com.bm.zxjy.bean.OrderdetailsBean;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 获取订单详情
 *
 */
public class OrderDetailResponse extends DataResponse<OrderdetailsBean> {
	
}
