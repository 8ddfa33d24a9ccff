/*
 * Shows the compose screen for sending a message to clients, with links to two other screens.
 * Tapping the choose-client text opens ClientChooseActivity, and tapping the template row opens
 * MyMsgTemplateActivity, both through Tools.T_Intent. The DataCallback methods only show toasts
 * for network or server problems.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.activity.my.MyMsgTemplateActivity;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;

public class ClientSendMsgActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback {

	private NetRequest request;
	private TextView tv_choose_client;
	private RelativeLayout rl_msg_template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_send_msg);
	}

	@Override
	public void initView() {
		tv_choose_client = (TextView) findViewById(R.id.tv_choose_client);
		rl_msg_template = (RelativeLayout) findViewById(R.id.rl_msg_template);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.client_send_msg_title);
	}

	@Override
	public void setClick() {
		// Both views share this activity as their listener, so onClick tells them apart by view
		// id.
		tv_choose_client.setOnClickListener(this);
		rl_msg_template.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_choose_client:
				// The third argument is null in both calls, so neither target screen receives a
				// value from this screen.
				Tools.T_Intent.startActivity(this, ClientChooseActivity.class, null);
				break;
			case R.id.rl_msg_template:
				Tools.T_Intent.startActivity(this, MyMsgTemplateActivity.class, null);
				break;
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
		// Shows the response's info text, unlike noNet and netExc, which use fixed string
		// resources.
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
