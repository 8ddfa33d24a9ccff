/*
 * Typed reply whose data is an array of BankBean entries.
 */
package com.bm.zxjy.net.response.my;

import com.bm.zxjy.bean.BankBean;
import com.bm.zxjy.net.response.ArrayResponse;

public class BankListResponse extends ArrayResponse<BankBean> {
	
}
