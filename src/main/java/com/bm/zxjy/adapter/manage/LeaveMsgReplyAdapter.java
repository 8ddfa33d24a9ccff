/*
 * Adapter over LeavMessageBean rows built on CommonAdapter; its convert leaves each row exactly as
 * the item layout inflates it and sets nothing from the item.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;

import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.LeavMessageBean;

import java.util.List;

public class LeaveMsgReplyAdapter extends CommonAdapter<LeavMessageBean> {


	public LeaveMsgReplyAdapter(Context context, List<LeavMessageBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, LeavMessageBean item) {
	}

}
