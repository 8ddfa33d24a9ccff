package com.bm.zxjy.net.response.manage;

import com.bm.zxjy.bean.OrderList;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 获取订单列表
 *
 */
public class OrderListResponse extends DataResponse<OrderList> {
	
}
