/*
 * Typed reply whose data is an array of NameCardTemplateBean entries.
 */
package com.bm.zxjy.net.response.manage;

import com.bm.zxjy.bean.NameCardTemplateBean;
import com.bm.zxjy.net.response.ArrayResponse;

public class CardTempListResponse extends ArrayResponse<NameCardTemplateBean> {
	
}
