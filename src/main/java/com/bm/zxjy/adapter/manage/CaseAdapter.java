/*
 * Lists cases by title and statement, and gives each row an edit icon that opens
 * ManageCaseEditActivity for that case.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.activity.manage.ManageCaseEditActivity;
import com.bm.zxjy.utils.Tools;

import java.util.List;

public class CaseAdapter extends CommonAdapter<CaseBean> {

	/**
	 * Kept so the click listener can start an activity from the adapter's context.
	 */
	private Context mContext;

	public CaseAdapter(Context context, List<CaseBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder helper, final CaseBean item) {

		ImageView iv_edit = helper.getView(R.id.iv_edit);
		TextView tv_title = helper.getView(R.id.tv_title);
		TextView tv_context = helper.getView(R.id.tv_context);

		tv_title.setText(item.title);
		tv_context.setText(item.statement);

		// The listener is set again on every bind, so a recycled row opens the case it shows now,
		// not the one it first showed.
		iv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The whole CaseBean goes into the bundle, so CaseBean must be Serializable, and
				// the edit screen receives a serialized copy of it.
				bundle.putSerializable(IntentKeys.IntentTag.CASE, item);
				Tools.T_Intent.startActivity(mContext, ManageCaseEditActivity.class, bundle);
			}
		});
	}

}
