package com.bm.zxjy.net.response;

import com.bm.zxjy.brand.BrandBean;

/**
 * 品牌列表
 */
public class BrandListResponse extends ArrayResponse<BrandBean> {
	
}
