/*
 * Single-choice list of client states that marks one position as selected.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;

import java.util.List;

/**
 * 客户状态
 */

public class ClientStateAdapter extends CommonAdapter<String> {

	private Context mContext;
	/**
	 * -1 means nothing is selected, since no row has that position.
	 */
	private int currentPosition = -1;

	public ClientStateAdapter(Context context, List<String> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Only stores the value; rows change their look when they are bound again.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	public void convert(ViewHolder helper, final String item) {
		TextView name = helper.getView(R.id.tv_name);
		name.setText(item);
		// The else branch resets recycled rows that were selected before.
		if (currentPosition == helper.getPosition()) {
			name.setSelected(true);
		} else {
			name.setSelected(false);
		}
	}
}
