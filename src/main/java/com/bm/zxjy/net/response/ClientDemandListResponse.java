package com.bm.zxjy.net.response;

import com.bm.zxjy.bean.PlazaClientDemandList;

/**
 * 广场获取客户需求列表
 *
 */
public class ClientDemandListResponse extends DataResponse<PlazaClientDemandList> {
	
}
