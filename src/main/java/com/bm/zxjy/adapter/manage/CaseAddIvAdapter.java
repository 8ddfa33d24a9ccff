/*
 * Grid of case pictures in which the first cell always shows an add-picture icon. Every other cell
 * loads its item's picture through ImageLoader.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.widget.ImageView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.CaseImgBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.utils.image.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CaseAddIvAdapter extends CommonAdapter<CaseImgBean> {

	private Context mContext;

	public CaseAddIvAdapter(Context context, List<CaseImgBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder helper, CaseImgBean item) {

		ImageView iv = helper.getView(R.id.iv);

		// Position 0 ignores its item and shows the add icon, so the list's first entry is only a
		// slot for that icon.
		if (helper.getPosition() == 0) {
			iv.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.add_pic));
		} else {
			// A picurl starting with http is used as-is, which also covers https; other values are
			// relative names under PATH_ANLIIV. picurl must be non-null for every position after
			// 0.
			if (item.picurl.startsWith("http")) {
				ImageLoader.getInstance().displayImage(item.picurl, iv,
						ImageUtil.getImageOptions(0));
			} else {
				ImageLoader.getInstance().displayImage(
						ConstantApiUrl.PATH_ANLIIV+item.picurl,
						iv, ImageUtil.getImageOptions(0));
			}
		}
	}
}
