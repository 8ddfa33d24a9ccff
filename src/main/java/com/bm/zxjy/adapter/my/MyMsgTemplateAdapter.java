/*
 * Lists plain strings through CommonAdapter, so the row at each position shows the string at that
 * position in its tv_name text view.
 */
package com.bm.zxjy.adapter.my;

import android.content.Context;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;

import java.util.List;

/**
 * Binds each String into tv_name (rows item_msg_template and item_type).
 */
public class MyMsgTemplateAdapter extends CommonAdapter<String> {

	public MyMsgTemplateAdapter(Context context, List<String> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		// Any layout given as itemLayoutId needs a TextView with id tv_name, because that lookup
		// is cached once per row.
		TextView name = helper.getView(R.id.tv_name);
		name.setText(item);
	}
}
