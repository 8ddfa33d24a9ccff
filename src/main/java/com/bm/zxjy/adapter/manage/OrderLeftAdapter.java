/*
 * Binds each OrderBean to an order row: order number, date, amount prefixed with the ￥ sign, name,
 * a colored status label and a list of goods rows. The goods list is a LinearLayout inside the
 * row, so convert fills it with addGoods while it has no children and afterwards calls
 * replaceGoods, which refills existing child views and inflates or removes children until their
 * count matches the order's items.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.OrderBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.image.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderLeftAdapter extends CommonAdapter<OrderBean> {

	/**
	 * Context kept from the constructor for color lookups and for inflating goods rows.
	 */
	private Context mContext;
	public OrderLeftAdapter(Context context, List<OrderBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder helper, final OrderBean item) {
		LinearLayout ll_goods_list = helper.getView(R.id.ll_goods_list);
		TextView tv_order_sn = helper.getView(R.id.tv_order_sn);
		TextView tv_time = helper.getView(R.id.tv_time);
		TextView tv_amount = helper.getView(R.id.tv_amount);
		TextView tv_name = helper.getView(R.id.tv_name);
		TextView tv_status = helper.getView(R.id.tv_status);
		
		tv_order_sn.setText(item.order_sn);
		// add_time is taken as seconds and scaled by 1000L to milliseconds in long arithmetic
		// before formatting.
		tv_time.setText(DateUtil.getTimeThree(item.add_time*1000L));
		tv_amount.setText("￥"+item.amount);
		tv_name.setText(item.name);
		// Statuses 0, 2 and 5 set text and color; any other value shows no status text.
		switch (item.ststus) {
		case 0:
			tv_status.setText("待确认");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.tab_color_selected));
			break;
		case 2:
			tv_status.setText("已取消");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.red_light));
			break;
		case 5:
			tv_status.setText("已确认");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.orange));
			break;
		// Clearing the text keeps a reused row from showing the previous order's status; the text
		// color is left as it was.
		default:
			tv_status.setText("");
			break;
		}
		
		// No children means the list has not been filled yet, so every goods row is inflated;
		// otherwise the existing child views are reused.
		if (ll_goods_list.getChildCount() <= 0) {
			addGoods(ll_goods_list, item);
		} else {
			replaceGoods(ll_goods_list, item);
		}
		
	}
	
	private void addGoods(LinearLayout llGoodsList, OrderBean item) {
		// An order without items leaves the list empty; each item's pics must hold at least one
		// entry, since pics[0] is read.
		if(item.items == null || item.items.length <= 0) return;
		for (int i = 0; i < item.items.length; i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_num.setText(item.items[i].item_num);
			tv_title.setText(item.items[i].name);
			tv_content.setText("");
			tv_price.setText("￥"+item.items[i].price);
			// The image URL is the goods path constant followed by the first picture name.
			ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_GOODS_IV+item.items[i].pics[0], iv, ImageUtil.getImageOptions(0));
			
			llGoodsList.addView(view);
		}
	}
	
	private void replaceGoods(LinearLayout llGoodsList, OrderBean item) {
		if(llGoodsList == null || item.items == null || item.items.length <= 0) return;
		
		// Equal counts: every existing child is refilled in place.
		if (item.items.length == llGoodsList.getChildCount()) {
			for (int i = 0; i < item.items.length; i++) {
				View view = llGoodsList.getChildAt(i);
				ImageView iv = (ImageView) view.findViewById(R.id.iv);
				TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
				TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
				tv_num.setText(item.items[i].item_num);
				tv_title.setText(item.items[i].name);
				tv_content.setText("");
				tv_price.setText("￥"+item.items[i].price);
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_GOODS_IV+item.items[i].pics[0], iv, ImageUtil.getImageOptions(0));
			}
		} else if (item.items.length > llGoodsList.getChildCount()) {
			// More items than children: indexes below the current child count are refilled and the
			// rest get new rows; getChildCount is read on each pass, so it grows with each
			// addView. E.g. 3 items and 1 child: i=0 refills, i=1 adds (count 2), i=2 adds (count
			// 3).
			for (int i = 0; i < item.items.length; i++) {
				if (i < llGoodsList.getChildCount()) {
					View view = llGoodsList.getChildAt(i);
					ImageView iv = (ImageView) view.findViewById(R.id.iv);
					TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
					tv_num.setText(item.items[i].item_num);
					tv_title.setText(item.items[i].name);
					tv_content.setText("");
					tv_price.setText("￥"+item.items[i].price);
					ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_GOODS_IV+item.items[i].pics[0], iv, ImageUtil.getImageOptions(0));
				} else {
					// Same filling as addGoods, for a row that did not exist yet.
					View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, null);
					ImageView iv = (ImageView) view.findViewById(R.id.iv);
					TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
					tv_num.setText(item.items[i].item_num);
					tv_title.setText(item.items[i].name);
					tv_content.setText("");
					tv_price.setText("￥"+item.items[i].price);
					ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_GOODS_IV+item.items[i].pics[0], iv, ImageUtil.getImageOptions(0));
					
					llGoodsList.addView(view);
				}
			}
		} else if (item.items.length < llGoodsList.getChildCount()) {
			// Fewer items than children: the first items.length children are refilled and the
			// surplus removed; the bound is re-read on each pass as it shrinks.
			for (int i = 0; i < llGoodsList.getChildCount(); i++) {
				if (i < item.items.length) {
					View view = llGoodsList.getChildAt(i);
					ImageView iv = (ImageView) view.findViewById(R.id.iv);
					TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
					tv_num.setText(item.items[i].item_num);
					tv_title.setText(item.items[i].name);
					tv_content.setText("");
					tv_price.setText("￥"+item.items[i].price);
					ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_GOODS_IV+item.items[i].pics[0], iv, ImageUtil.getImageOptions(0));
				} else {
					// E.g. 2 items and 4 children: i=0 and 1 refill; at i=2 child 2 is removed,
					// the count becomes 3, i drops to 1 and returns to 2, the former child 3 is
					// removed, the count becomes 2 and the loop ends.
					llGoodsList.removeView(llGoodsList.getChildAt(i));
					// the following child moved down into slot i
					i--;
				}
			}
		}
	}

}
