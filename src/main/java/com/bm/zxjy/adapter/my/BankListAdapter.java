/*
 * Lists BankBean rows through CommonAdapter and writes only each bank's name into the row's
 * tv_name text view.
 */
package com.bm.zxjy.adapter.my;

import android.content.Context;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.BankBean;

import java.util.List;

/**
 * Binds each bank's name into tv_name.
 */
public class BankListAdapter extends CommonAdapter<BankBean> {

	public BankListAdapter(Context context, List<BankBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, BankBean item) {
		// Whatever layout is passed as itemLayoutId needs a TextView with id tv_name; ViewHolder
		// caches this lookup for each row.
		TextView name = helper.getView(R.id.tv_name);
		name.setText(item.name);
	}
}
