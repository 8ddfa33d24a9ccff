/*
 * Binds each String row to an item layout but never reads the string; the row position alone
 * decides whether a section header shows, with one fixed title above row 0 and another above row
 * 3.
 */
package com.bm.zxjy.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;

import java.util.List;

public class MyPromotionAdapter extends CommonAdapter<String> {

	public MyPromotionAdapter(Context context, List<String> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		RelativeLayout rl_title = helper.getView(R.id.rl_title);
		TextView tv_title = helper.getView(R.id.tv_title);
		if (helper.getPosition() == 0) {
			rl_title.setVisibility(View.VISIBLE);
			tv_title.setText("推广专题  赚佣金");
		} else if (helper.getPosition() == 3) {
			rl_title.setVisibility(View.VISIBLE);
			tv_title.setText("推广链接  赚佣金");
		} else {
			// Hiding explicitly on all other rows keeps a header from an earlier position from
			// staying visible if the same row view is bound again.
			rl_title.setVisibility(View.GONE);
		}
	}

}
