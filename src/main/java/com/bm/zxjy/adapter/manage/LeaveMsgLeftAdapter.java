/*
 * Adapter over LeavMessageBean rows built on CommonAdapter, which supplies the item layout and a
 * ViewHolder for each row. convert looks up the head image, name, time, content, phone and QQ
 * views by id but writes no data from the item into them.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.LeavMessageBean;

import java.util.List;

public class LeaveMsgLeftAdapter extends CommonAdapter<LeavMessageBean> {

	
	public LeaveMsgLeftAdapter(Context context, List<LeavMessageBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, final LeavMessageBean item) {
		ImageView iv_head = helper.getView(R.id.iv_head);
		TextView tv_name = helper.getView(R.id.tv_name);
		TextView tv_time = helper.getView(R.id.tv_time);
		TextView tv_content = helper.getView(R.id.tv_content);
		TextView tv_tel = helper.getView(R.id.tv_tel);
		TextView tv_qq = helper.getView(R.id.tv_qq);
		
	}
}
