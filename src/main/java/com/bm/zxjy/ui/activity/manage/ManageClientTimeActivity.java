/*
 * Client time screen that places activity_client_time in the base activity's content and sets its
 * title; initView only passes on to initData, and setClick and initAdapter are empty.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;

import com.bm.zxjy.R;
import com.bm.zxjy.ui.base.BaseFragmentActivity;

/**
 * 时间: shows the client time form (activity_client_time). Nothing is returned to ManageClientActivity.
 */
public class ManageClientTimeActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_client_time);
	}

	@Override
	public void initView() {
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.client_time_title);
	}

	@Override
	public void setClick() {

	}

	@Override
	public void initAdapter() {

	}
}
