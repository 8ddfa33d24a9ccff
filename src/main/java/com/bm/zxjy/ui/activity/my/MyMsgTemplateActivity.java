package com.bm.zxjy.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.my.MyMsgTemplateAdapter;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.Tools;

import java.util.ArrayList;

/**
 * @Description: 短信
 * 
 */
public class MyMsgTemplateActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MyMsgTemplateAdapter adapter;
	private ListView listView;

	private ArrayList<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_my_msg_template);
	}

	@Override
	public void initView() {
		listView=(ListView)findViewById(R.id.ListView);
		
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.my_msg);
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.add("\u5143\u65e6");
		list.add("\u814a\u516b\u8282");
		list.add("\u9664\u5915");
		list.add("\u6625\u8282");
		list.add("\u60c5\u4eba\u8282");
		list.add("\u4e09\u516b\u5987\u5973\u8282");
		list.add("\u52b3\u52a8\u8282");
		list.add("\u516d\u4e00\u513f\u7ae5\u8282");
		list.add("\u6bcd\u4eb2\u8282");
		list.add("\u7236\u4eb2\u8282");
		list.add("\u7aef\u5348\u8282");
		list.add("\u4e03\u5915\u8282");
		list.add("\u4e2d\u79cb\u8282");
		list.add("\u56fd\u5e86\u8282");
		list.add("\u5723\u8bde\u8282");
		
		initAdapter();
	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
		if (adapter == null) {
			adapter = new MyMsgTemplateAdapter(this, list, R.layout.item_msg_template);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name=(String) parent.getItemAtPosition(position);
				
		Bundle bundle = new Bundle();
		bundle.putString(IntentKeys.IntentTag.MSG_NAME, name);

		Tools.T_Intent.startActivity(this, MyMsgEditActivity.class, bundle);
	}

	
	
}
