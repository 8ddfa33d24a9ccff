/*
 * Shows a fixed list of six demand-type strings; tapping one puts that string in the TYPE extra
 * and finishes. ReleaseDemandActivity starts this screen for a result and reads that extra.
 */
package com.bm.zxjy.ui.activity.plaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.my.MyMsgTemplateAdapter;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.base.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 需求类型
 */
@SuppressWarnings("unchecked")
public class DemandTypeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	private MyMsgTemplateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_list);
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.ListView);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.plaza_demand_type);
		initAdapter();
	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {

		// These strings become the "type" value that ReleaseDemandActivity submits, so editing
		// their text changes the submitted data.
		ArrayList<String> list = new ArrayList<String>();
		list.add("资讯、了解、购买直销产品");
		list.add("直销事业前景分析以及职业规划");
		list.add("护肤、美容知识解答、彩妆指导");
		list.add("身体疾病预防、保健养生知识传播");
		list.add("亚健康调整、减肥瘦身、科学减肥");
		list.add("家居产品使用指导、家居常识解答");

		if (adapter == null) {
			adapter = new MyMsgTemplateAdapter(this, list, R.layout.item_type);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The launching intent is reused to carry the choice back.
		Intent intent = getIntent();
		String bean = (String) parent.getItemAtPosition(position);
		intent.putExtra(IntentKeys.IntentTag.TYPE, bean);
		// ReleaseDemandActivity only reads the type under RESULT_CANCELED, so this code and that
		// check must change together. A back press also yields RESULT_CANCELED, but with a null
		// intent, which the caller skips.
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
