/*
 * Shows a fixed list of six text options and lets the user mark one by tapping. The
 * pull-to-refresh container is kept, but both its gestures are switched off, so its callbacks only
 * close the indicators. A tap stores the position in the adapter and rebuilds the list. Nothing is
 * fetched from the network.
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

public class ClientSourceActivity extends BaseFragmentActivity implements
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
		// Both gestures are off because the options are fixed in code. The listeners are still
		// set, so a stray callback just finishes.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setLoadMoreEnable(false);

		listView = (ListView) findViewById(R.id.ListView);
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.client_source_title);
	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
		list = new ArrayList<String>();
		list.add("自己开发");
		list.add("客户介绍");
		list.add("主动联系");
		list.add("展会");
		list.add("其他");
		list.add("无");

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
		// The position is set before the rebuild, so the refresh that follows uses it. For
		// example, tapping the third row stores 2 and then reloads all six rows.
		adapter.setCurrentPosition(position);
		initAdapter();
	}

	private void goneView() {
		// Ends both indicators at once, since nothing is ever loading.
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
