/*
 * Lets the user pick several client rows and confirm from the title bar's right-hand text. Each
 * tap toggles the row's position in currentPosition, passes that list to ClientChooseAdapter and
 * refreshes the rows. The DataCallback methods show toasts or reveal the no-data text.
 * Pull-to-refresh and load-more stay enabled here but only close their indicators.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.ClientChooseAdapter;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.WidgetTools;

import java.util.ArrayList;

public class ClientChooseActivity extends BaseFragmentActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, AdapterView.OnItemClickListener, DataCallback {

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView listView;
	private ClientChooseAdapter adapter;
	private ArrayList<String> list;
	private NetRequest request;
	private TextView noDataLayout;
	/**
	 * Positions of the selected rows, with at most one entry per position, because onItemClick
	 * removes a value that is present instead of adding it again.
	 */
	private ArrayList<Integer> currentPosition = new ArrayList<>();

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
		listView = (ListView) findViewById(R.id.ListView);
		noDataLayout = (TextView) findViewById(R.id.tv_no_data);
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.client_choose_title);
		setTitleRight(R.string.client_choose_confirm);
	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);
		// tvRightView is the title bar's right-hand view, labelled by setTitleRight in initData;
		// its clicks arrive in onClick.
		tvRightView.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
		list = new ArrayList<>();
		// Four empty entries give the adapter four rows to draw.
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		if (adapter == null) {
			adapter = new ClientChooseAdapter(this, list, R.layout.item_client_list_short);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(currentPosition.contains(position)){
			// The boxed Integer selects remove(Object), which deletes by value, whereas
			// remove(int) would delete by index. With [2, 0], tapping row 2 leaves [0], while
			// remove(2) would run past the end of the two-item list.
			currentPosition.remove(new Integer(position));
		}else{
			currentPosition.add(position);
		}
		// The adapter receives the same list object on every tap; initAdapter then rebuilds and
		// refreshes the rows.
		adapter.setCurrentPosition(currentPosition);
		initAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}


	private void goneView(){
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	@Override
	public void noNet(int flag) {
		// Each toast here passes 500 as the duration argument to WidgetTools.
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {
		// Only shows the no-data text; nothing in this class hides it again.
		noDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void faild(int flag, BaseResponse response) {
		// The toast text comes from the response's info field.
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

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		goneView();

	}


	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		goneView();

	}
}
