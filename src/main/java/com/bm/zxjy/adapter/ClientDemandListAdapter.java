/*
 * Fills a demand row with the poster's name, content, posting time, QQ, phone and a round head
 * image. Each call sets every field, so a recycled row shows only the current item's data.
 */
package com.bm.zxjy.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.PlazaClientDemandBean;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.image.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClientDemandListAdapter extends CommonAdapter<PlazaClientDemandBean> {
	
	
	public ClientDemandListAdapter(Context context, List<PlazaClientDemandBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder helper, final PlazaClientDemandBean item) {
		
		TextView name = helper.getView(R.id.tv_name);
		TextView context = helper.getView(R.id.tv_context);
		TextView time = helper.getView(R.id.tv_time);
		ImageView iv_head = helper.getView(R.id.iv_head);
		TextView qq = helper.getView(R.id.tv_qq);
		TextView tel = helper.getView(R.id.tv_tel);
		
		name.setText(item.name);
		context.setText(item.content);
		// add_time is in seconds; multiplying by 1000L gives milliseconds and does the math in
		// long, so a value like 2,000,000,000 becomes 2,000,000,000,000 without overflowing int.
		time.setText(DateUtil.getTimeThree(item.add_time*1000L));
		qq.setText(item.qq);
		tel.setText(item.tel);
		// A null upic shows the default head, not the picture a recycled row last showed.
		ImageLoader.getInstance().displayImage(item.upic, iv_head, ImageUtil.getCircleImageOptions());
		
	}

}
