/*
 * Shows a fixed five-item list of client ranks, from small through VIP plus a none option, inside
 * a pull-to-refresh container with both gestures disabled. A tap passes the row position to
 * ClientStateAdapter and rebuilds the list so the adapter redraws with that row chosen. The layout
 * and adapter match the category screen.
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

public class ClientRankActivity extends BaseFragmentActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, AdapterView.OnItemClickListener {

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
		mAbPullToRefreshView.setLoadMoreEnable(false);

		listView = (ListView) findViewById(R.id.ListView);
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.client_rank_title);

	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);

	}

	@Override
	public void initAdapter() {
		// A new list is built on each call; only the first call creates and attaches the adapter,
		// and later calls hand the list to refresh.
		list = new ArrayList<>();
		list.add("小型客户");
		list.add("中型客户");
		list.add("大型客户");
		list.add("VIP客户");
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
		// The selection is stored before the refresh so the redrawn rows use it.
		adapter.setCurrentPosition(position);
		initAdapter();
	}


	/**
	 * Both gesture callbacks call this to close their indicators, although neither gesture is
	 * enabled.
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
