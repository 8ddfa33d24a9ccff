package com.bm.zxjy.net.response.manage;

import com.bm.zxjy.bean.LeavMessageList;
import com.bm.zxjy.net.response.DataResponse;

/**
 * 获取留言列表
 *
 */
public class LeaveMsgListResponse extends DataResponse<LeavMessageList> {
	
}
