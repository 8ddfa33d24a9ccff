/*
 * Presents a fixed list of ten text options and records which one the user taps. It uses the same
 * layout and adapter type as the other option screens. Pull refresh and load-more are disabled, so
 * the header and footer callbacks only end their indicators. Each tap passes the position to the
 * adapter and rebuilds the option list, which the existing adapter then refreshes.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.ClientStateAdapter;
import com.bm.zxjy.ui.base.BaseFragmentActivity;

import java.util.ArrayList;

public class ClientStateActivity extends BaseFragmentActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView listView;
	private ClientStateAdapter adapter;
	private ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_my_list);
	}

	@Override
	public void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.setPullRefreshEnable(false);
		// Both gestures are disabled because the options come from code rather than a server.
		// Keeping the listeners lets any callback close its indicator.
		mAbPullToRefreshView.setLoadMoreEnable(false);

		listView = (ListView) findViewById(R.id.ListView);
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.client_state_title);
	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
		list = new ArrayList<String>();
		list.add("初步沟通");
		list.add("见面拜访");
		list.add("确认意向");
		list.add("方案评估");
		list.add("商务洽谈");
		list.add("订单暂缓");
		list.add("提交订单");
		list.add("订单确认");
		list.add("售后阶段");
		list.add("客户流失");

		if (adapter == null) {
			adapter = new ClientStateAdapter(this, list,
					R.layout.item_client_attribute);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Storing the position first means the rebuild right after runs with it. For example, a
		// tap on row 0 stores 0 and then refreshes all ten rows.
		adapter.setCurrentPosition(position);
		initAdapter();
	}

	private void goneView() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullView) {
		goneView();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullView) {
		goneView();
	}

}
