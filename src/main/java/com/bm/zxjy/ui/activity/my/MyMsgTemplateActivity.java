/*
 * Lists fixed holiday names and opens the message edit screen for the one tapped. initView wires
 * the item listener and calls initData, which fills the list and passes it to initAdapter. A tap
 * reads the name back from the adapter and passes it on under MSG_NAME.
 */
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
		// The list is reused if it already exists, so each initData call appends all fifteen names
		// to whatever it holds.
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.add("元旦");
		list.add("腊八节");
		list.add("除夕");
		list.add("春节");
		list.add("情人节");
		list.add("三八妇女节");
		list.add("劳动节");
		list.add("六一儿童节");
		list.add("母亲节");
		list.add("父亲节");
		list.add("端午节");
		list.add("七夕节");
		list.add("中秋节");
		list.add("国庆节");
		list.add("圣诞节");
		
		initAdapter();
	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
		// The first call creates the adapter and attaches it to the ListView; later calls only
		// refresh it with the same list.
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
		// The cast relies on the adapter returning the String at that position; any other item
		// type would throw here.
		String name=(String) parent.getItemAtPosition(position);
				
		Bundle bundle = new Bundle();
		bundle.putString(IntentKeys.IntentTag.MSG_NAME, name);

		Tools.T_Intent.startActivity(this, MyMsgEditActivity.class, bundle);
	}

	
	
}
