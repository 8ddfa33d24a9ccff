/*
 * Shows a school product row with its name, date, description and a cover image loaded from a
 * fixed image host.
 */
package com.bm.zxjy.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.ZxSchoolBean;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.image.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZxSchoolProductAdapter extends CommonAdapter<ZxSchoolBean> {

	public ZxSchoolProductAdapter(Context context, List<ZxSchoolBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder helper, ZxSchoolBean item) {

		TextView name = helper.getView(R.id.tv_name);
		TextView add_time = helper.getView(R.id.tv_add_time);
		TextView description = helper.getView(R.id.tv_description);
		ImageView iv_cover = helper.getView(R.id.iv_cover);

		name.setText(item.name);
		// Seconds times 1000L gives the milliseconds that DateUtil expects; for example, 1,000
		// becomes 1,000,000.
		add_time.setText(DateUtil.getTimeTwo(item.add_time * 1000L));
		description.setText(item.description);

		// item.cover is a file name appended to the fixed cover path, so a cover value that is
		// already a full URL would get the prefix as well.
		ImageLoader.getInstance().displayImage(
				"http://img.appserver.example/cover/" + item.cover, iv_cover,
				ImageUtil.getImageOptions(0));
		

	}

}
