/*
 * Goods row for the left list. It shows a selectable checkbox, name, price, format and the first
 * picture, and shows both the on-sale and recommend labels while hiding the off-sale one. Taps go
 * to a ChooseGoodsListener by goods id, and the checked state is rebuilt from chooseIdList on each
 * bind.
 */
package com.bm.zxjy.adapter.manage;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.CommonAdapter;
import com.bm.zxjy.adapter.base.ViewHolder;
import com.bm.zxjy.bean.GoodsInfoBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.ChooseGoodsListener;
import com.bm.zxjy.utils.image.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsLeftAdapter extends CommonAdapter<GoodsInfoBean> {
	
	private ChooseGoodsListener listener;
	/**
	 * Ids of chosen goods, matched with String equality; empty at first, so no row starts checked.
	 */
	private ArrayList<String> chooseIdList = new ArrayList<String>();
	
	public ChooseGoodsListener getListener() {
		return listener;
	}

	public void setListener(ChooseGoodsListener listener) {
		this.listener = listener;
	}

	public GoodsLeftAdapter(Context context, List<GoodsInfoBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	public ArrayList<String> getChooseIdList() {
		return chooseIdList;
	}

	/**
	 * Stores the caller's list by reference with no copy; edits the caller makes to it take effect
	 * when rows are next bound.
	 */
	public void setChooseIdList(ArrayList<String> chooseIdList) {
		this.chooseIdList = chooseIdList;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder helper, final GoodsInfoBean item) {
		
		
		CheckBox tv_check = helper.getView(R.id.tv_check);
		ImageView iv = helper.getView(R.id.iv);
		TextView tv_name = helper.getView(R.id.tv_name);
		TextView tv_price = helper.getView(R.id.tv_price);
		TextView tv_format = helper.getView(R.id.tv_format);
		TextView tv_onsale = helper.getView(R.id.tv_onsale);
		TextView tv_outsale = helper.getView(R.id.tv_outsale);
		TextView tv_rec_type = helper.getView(R.id.tv_rec_type);
		
		// The CheckBox flips its own state on a tap, then asks the listener to record the id. The
		// state shown after rebinding depends only on chooseIdList, and listener must be non-null
		// by the time of the tap.
		tv_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.chooseGoods(item.id);
			}
		});
		
		if (chooseIdList.contains(item.id)) {
			tv_check.setChecked(true);
		} else {
			tv_check.setChecked(false);
		}
		
		tv_name.setText(item.name);
		// The price is prefixed with unit when unit is present and with ￥ when it is null; price
		// 30 with unit "€" shows "€30".
		if(item.unit != null) {
			tv_price.setText(item.unit+item.price);
		} else {
			tv_price.setText("￥"+item.price);
		}
		tv_format.setText(item.cname);
		
		// Sets each of the three labels every time, so recycled rows drop whatever labels they
		// showed before.
		tv_onsale.setVisibility(View.VISIBLE);
		tv_outsale.setVisibility(View.GONE);
		tv_rec_type.setVisibility(View.VISIBLE);
		
		// Builds the URL from PATH_GOODS_IV plus the first picture name; pics must hold at least
		// one entry.
		ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_GOODS_IV + item.pics[0], iv, ImageUtil.getImageOptions(0));
		
	}

}
