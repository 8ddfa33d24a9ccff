/*
 * Shows a client follow-up details page. initView sets the title, the DataCallback methods report
 * no network, failures and network errors as short toasts, and noData and success take no action.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.View;

import com.bm.zxjy.R;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.WidgetTools;

public class ClientFollowDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback {

	private NetRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_client_follow_details);
	}

	@Override
	public void initView() {
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.client_follow_title);
	}

	@Override
	public void setClick() {

	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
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
		// The message is the response's info field, so the toast shows whatever text the failed
		// response carried.
		WidgetTools.WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag){

		}
	}
}
