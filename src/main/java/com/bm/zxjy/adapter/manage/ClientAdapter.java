/*
 * Client list in which each row's message button opens ClientSendMsgActivity.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.ClientBean;
import com.bm.zxjy.ui.activity.manage.ClientSendMsgActivity;
import com.bm.zxjy.utils.Tools;

import java.util.List;

/**
 * 客户
 */

public class ClientAdapter extends CommonAdapter<ClientBean> {

	public ClientAdapter(Context context, List<ClientBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder helper, final ClientBean item) {
		TextView tv_msg = helper.getView(R.id.tv_msg);
		
		// mContext here is the base class's field. The bundle is null and item is not read, so the
		// opened screen learns nothing about which client was tapped.
		tv_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.T_Intent.startActivity(mContext, ClientSendMsgActivity.class, null);
			}
		});
	}
}
