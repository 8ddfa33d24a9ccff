package com.bm.zxjy.net.response.manage;

import com.bm.zxjy.bean.GoodsList;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 我的商品列表
 *
 */
public class GoodsListResponse extends DataResponse<GoodsList> {
	
}
