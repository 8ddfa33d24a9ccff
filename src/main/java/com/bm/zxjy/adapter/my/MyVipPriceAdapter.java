/*
 * Renders VIP price options as rows and highlights the one row whose position equals
 * currentPosition. The selection lives only in this adapter. setCurrentPosition just stores the
 * value, so the new highlight appears only when rows are bound again.
 */
package com.bm.zxjy.adapter.my;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.VipPriceBean;

import java.util.List;

public class MyVipPriceAdapter extends CommonAdapter<VipPriceBean> {
	/**
	 * -1 matches no row position, so nothing is highlighted until a position is set.
	 */
	private int currentPosition = -1;
	private Context mContext;

	public MyVipPriceAdapter(Context context, List<VipPriceBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	public void convert(ViewHolder helper, VipPriceBean item) {
		RelativeLayout rl_bg = helper.getView(R.id.rl_bg);
		TextView tv_name = helper.getView(R.id.tv_name);
		// For price "30" and desc "year" the label reads "30元/year"; a null field prints as
		// "null".
		tv_name.setText(item.price + "元/" + item.desc);
		// Both branches set background and text to the same colour resource, either selected or
		// normal.
		if (currentPosition == helper.getPosition()) {
			rl_bg.setBackgroundColor(mContext.getResources().getColor(
					R.color.tab_color_selected));
			tv_name.setTextColor(mContext.getResources().getColor(
					R.color.tab_color_selected));
		} else {
			rl_bg.setBackgroundColor(mContext.getResources().getColor(
					R.color.tab_color_normal));
			tv_name.setTextColor(mContext.getResources().getColor(
					R.color.tab_color_normal));
		}
	}
}
