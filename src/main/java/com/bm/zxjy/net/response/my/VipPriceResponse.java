package com.bm.zxjy.net.response.my;

import com.bm.zxjy.bean.VipPriceBean;
import com.bm.zxjy.net.response.ArrayResponse;

/**
 * VIP价格返回
 *
 */
public class VipPriceResponse extends ArrayResponse<VipPriceBean> {
	
}
