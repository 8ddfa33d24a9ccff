/*
 * Shows a fixed three-item list of client categories inside a pull-to-refresh container whose pull
 * and load gestures are both disabled. Tapping a row hands its position to ClientStateAdapter and
 * rebuilds the list, so the adapter can redraw with that row chosen.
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

public class ClientCategoryActivity extends BaseFragmentActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, AdapterView.OnItemClickListener{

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
		// Both gestures are switched off; the refresh and load callbacks below only close their
		// indicators.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setLoadMoreEnable(false);

		listView = (ListView) findViewById(R.id.ListView);
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.client_cat_title);

	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);

	}

	@Override
	public void initAdapter() {
		// The list is rebuilt on every call; the first call creates and attaches the adapter, and
		// later calls pass the fresh list to refresh instead of replacing the adapter.
		list = new ArrayList<>();
		list.add("潜在客户");
		list.add("现有客户");
		list.add("无");
		if (adapter == null) {
			adapter = new ClientStateAdapter(this, list, R.layout.item_client_attribute);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {

	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is set before initAdapter so that the refresh which follows sees the new
		// selection.
		adapter.setCurrentPosition(position);
		initAdapter();
	}


	/**
	 * Ends both the header and the footer animations so the view does not stay in a loading state.
	 */
	private void goneView(){
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}


	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		goneView();

	}


	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		goneView();

	}
}
