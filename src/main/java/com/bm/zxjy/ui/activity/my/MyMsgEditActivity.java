/*
 * Shows a message screen whose theme line is the holiday name passed in under the MSG_NAME intent
 * extra by the template list; no clicks are wired, and onClick does nothing.
 */
package com.bm.zxjy.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.base.BaseFragmentActivity;

/**
 * @Description: 短信
 * 
 */
public class MyMsgEditActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tv_msg_theme;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_my_msg_edit);
	}

	@Override
	public void initView() {
		tv_msg_theme=(TextView)findViewById(R.id.tv_msg_theme);
		
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.my_msg_edit);
		// The launching intent must carry extras; without them getExtras() returns null and this
		// line throws.
		name=getIntent().getExtras().getString(IntentKeys.IntentTag.MSG_NAME);
		tv_msg_theme.setText(name);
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
			default:
			break;
		}
	}

}
