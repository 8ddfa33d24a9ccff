/*
 * Fills each message row with name, formatted time, content, contact and QQ, then shows either a
 * reply button or a reply panel depending on reply_time. Tapping the button passes the message id
 * to the ReplyListener given through setListener. The reply panel is a single inflated child
 * filled from the message and from the user bean held by BMApplication; addViewReply creates it
 * and replaceViewReply refills it.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.LeavMessageBean;
import com.bm.zxjy.listeners.ReplyListener;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.image.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LeaveMsgRightAdapter extends CommonAdapter<LeavMessageBean> {

	/**
	 * Receives the id of the tapped message; the click handler calls it directly, so it must be
	 * set before any reply button can be tapped.
	 */
	private ReplyListener listener;
	
	public ReplyListener getListener() {
		return listener;
	}

	public void setListener(ReplyListener listener) {
		this.listener = listener;
	}

	public LeaveMsgRightAdapter(Context context, List<LeavMessageBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, final LeavMessageBean item) {
		LinearLayout ll_reply = helper.getView(R.id.ll_reply);
		LinearLayout ll_view_reply = helper.getView(R.id.ll_view_reply);
		ImageView iv_head = helper.getView(R.id.iv_head);
		TextView tv_name = helper.getView(R.id.tv_name);
		TextView tv_time = helper.getView(R.id.tv_time);
		TextView tv_content = helper.getView(R.id.tv_content);
		TextView tv_tel = helper.getView(R.id.tv_tel);
		TextView tv_qq = helper.getView(R.id.tv_qq);
		
		tv_name.setText(item.name);
		// add_time is in seconds; multiplying by the long 1000L gives milliseconds in long
		// arithmetic, e.g. 1500000000 becomes 1500000000000, which would not fit in an int.
		tv_time.setText(DateUtil.getTimeTwo(item.add_time*1000L));
		tv_content.setText(item.content);
		tv_tel.setText(item.contact);
		// Text is set on both branches, so the view never keeps a QQ value from an earlier bind; a
		// null QQ shows a fixed placeholder.
		if (item.qq != null) {
			tv_qq.setText(item.qq);
		} else {
			tv_qq.setText("未知");
		}
		ll_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.setReply(item.id);
			}
		});
		// A reply_time of 0 means no reply yet, so only the button is shown; any other value hides
		// the button and shows the reply panel.
		if (item.reply_time == 0) {
			ll_reply.setVisibility(View.VISIBLE);
			ll_view_reply.setVisibility(View.GONE);
		} else {
			ll_reply.setVisibility(View.GONE);
			ll_view_reply.setVisibility(View.VISIBLE);
			// The panel keeps its child across binds, so a view is added only when it is empty;
			// otherwise a second reply view would stack below the first.
			if (ll_view_reply.getChildCount() <= 0) {
				addViewReply(ll_view_reply, item);
			} else {
				replaceViewReply(ll_view_reply, item);
			}
		}
		
	}
	
	private void addViewReply(LinearLayout ll_view_reply, LeavMessageBean item) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_leave_msg_my_item, null);
		TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
		
		tv_reply.setText(item.reply);
		tv_time.setText(DateUtil.getTimeTwo(item.reply_time*1000L));
		// Name and avatar come from the user bean held by BMApplication, not from the message.
		tv_name.setText(BMApplication.getInstance().getUserBean().name);
		ImageLoader.getInstance().displayImage(BMApplication.getInstance().getUserBean().upic, iv_head, ImageUtil.getCircleImageOptions());
		
		ll_view_reply.addView(view);
		
	}
	private void replaceViewReply(LinearLayout ll_view_reply, LeavMessageBean item) {
		// Expects the first child to be the view inflated by addViewReply.
		View view = ll_view_reply.getChildAt(0);
		TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
		
		tv_reply.setText(item.reply);
		tv_time.setText(DateUtil.getTimeTwo(item.reply_time*1000L));
		tv_name.setText(BMApplication.getInstance().getUserBean().name);
		ImageLoader.getInstance().displayImage(BMApplication.getInstance().getUserBean().upic, iv_head, ImageUtil.getCircleImageOptions());
		
	}
}
