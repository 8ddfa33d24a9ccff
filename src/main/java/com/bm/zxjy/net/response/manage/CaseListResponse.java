/*
 * Typed reply whose data is an array of CaseBean entries.
 */
package com.bm.zxjy.net.response.manage;

import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.net.response.ArrayResponse;

public class CaseListResponse extends ArrayResponse<CaseBean> {
	
}
