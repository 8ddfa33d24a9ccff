/*
 * Shows a product category recommendation screen whose four image views act as one single-choice
 * group. initView must look up all four views before setClick registers this activity as their
 * listener. Each tap clears the selected state of every view and then selects the tapped one, so
 * at most one of the four is selected at a time. The network callbacks only show toasts.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bm.zxjy.R;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.WidgetTools;

/**
 * 产品分类推荐
 */
public class ManageGoodsRecommendActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback{
	private NetRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_manage_goods_recommend);
	}

	/**
	 * Filled in initView; setChoose touches all four, so it must not run before initView.
	 */
	private ImageView iv_one,iv_two,iv_three,iv_four;
	@Override
	public void initView() {
		iv_one = (ImageView)findViewById(R.id.iv_one);
		iv_two = (ImageView)findViewById(R.id.iv_two);
		iv_three = (ImageView)findViewById(R.id.iv_three);
		iv_four = (ImageView)findViewById(R.id.iv_four);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.goods_recommend_title);
	}

	@Override
	public void setClick() {
		iv_one.setOnClickListener(this);
		iv_two.setOnClickListener(this);
		iv_three.setOnClickListener(this);
		iv_four.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		// Each image view id maps to its own view, so tapping the second image calls
		// setChoose(iv_two).
		switch (v.getId()) {
		case R.id.iv_one:
			setChoose(iv_one);
			break;
		case R.id.iv_two:
			setChoose(iv_two);
			break;
		case R.id.iv_three:
			setChoose(iv_three);
			break;
		case R.id.iv_four:
			setChoose(iv_four);
			break;
		}
	}

	/**
	 * Clears every view before selecting the chosen one, so tapping one, then three, leaves only
	 * three selected.
	 */
	private void setChoose(ImageView iv){
		iv_one.setSelected(false);
		iv_two.setSelected(false);
		iv_three.setSelected(false);
		iv_four.setSelected(false);
		iv.setSelected(true);
	}
	@Override
	public void noNet(int flag) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {

	}

	@Override
	public void faild(int flag, BaseResponse response) {
		WidgetTools.WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		}
	}
	
}
