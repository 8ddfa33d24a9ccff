/*
 * Lists reply rows in a pull-to-refresh list and can request a page of entries from a signed POST
 * endpoint. When a token arrives, it is combined into a device code, and a request is sent
 * carrying page, page size, timestamp and an MD5 signature. Every network callback first ends the
 * indicators and hides the no-data label through goneView. Success and failure then decide whether
 * to show that label or a toast. The list and adapter are created lazily and released in
 * onDestroy.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.LeaveMsgReplyAdapter;
import com.bm.zxjy.bean.LeavMessageBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.zxschool.ZxSchooleListResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;

public class LeaveMessageReplyActivity extends BaseFragmentActivity implements
		GetTokenSuccessListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, DataCallback {

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView listView;
	private LeaveMsgReplyAdapter adapter;
	private ArrayList<LeavMessageBean> list;
	private TextView noDataLayout;

	private BMApplication application;
	private NetRequest request;
	private String device_code;
	private String timestamp;

	/**
	 * Sent as a parameter and also parsed back to an int to test whether a returned page was full.
	 */
	private String pagesize = String.valueOf(10);
	private String cid = "1";
	private String classid = "";
	/**
	 * Page number, starting at 1. It goes both into the parameters and into the signature.
	 */
	private int p = 1;
	/**
	 * Cleared once a page comes back empty or shorter than pagesize.
	 */
	private boolean isLoad = true;
	/**
	 * While true, success empties list before it handles the response.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_leave_msg_drand_details);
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
	}

	@Override
	public void initData() {
		setTitle(R.string.leave_reply);

		initAdapter();

	}

	@Override
	public void setClick() {
	}

	@Override
	public void initAdapter() {
		// Creates the list lazily. Each call appends three null entries, so the row count grows by
		// three per call. The adapter is built once and afterwards refreshed with the same list
		// object.
		if (list == null) {
			list = new ArrayList<LeavMessageBean>();
		}
		list.add(null);
		list.add(null);
		list.add(null);
		if (adapter == null) {
			adapter = new LeaveMsgReplyAdapter(this, list,
					R.layout.item_leave_msg_drand_item);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// DES-encodes the token, a fixed 16-character string and the application code under
			// ConstantApiUrl.DES_Key. If encoding throws, the trace is printed and device_code
			// keeps its earlier value (null the first time), and zxList is still called.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		zxList();
	}

	private void zxList() {
		// The request object is created on first use and reused for later calls.
		if (request == null)
			request = new NetRequest(this, this);

		AbRequestParams params = new AbRequestParams();
		// Stored in a field because genAppSign reads it. It must be set before the sign parameter
		// is computed below.
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("k", "");
		params.put("p", String.valueOf(p));
		params.put("pagesize", pagesize);
		params.put("cid", cid);
		params.put("classid", classid);
		params.put("sign", genAppSign());

		MyProgressDialog.setNet(1);
		request.httpPost("https://api.learning.example/study/get_list", params, false,
				ZxSchooleListResponse.class, 1, true, R.string.loading, this);
	}

	private String genAppSign() {
		// Hashes cid, classid, device_code, p, pagesize, timestamp and the sign key in that order.
		// The empty k parameter is not part of it. With the defaults, the text starts with "1",
		// then device_code, then "110" from p=1 and pagesize 10.
		String appSign = MD5.getMessageDigest((cid + classid + device_code
				+ String.valueOf(p) + pagesize + timestamp + ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		goneView();
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {
		goneView();
		noDataLayout.setText(R.string.net_no_data);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void faild(int flag, BaseResponse response) {
		goneView();
		WidgetTools.WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		goneView();
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		// Ends the indicators and hides the no-data label before this response decides whether to
		// show it again.
		goneView();
		if (list == null)
			list = new ArrayList<LeavMessageBean>();
		if (isRefresh)
			list.clear();
		switch (tag) {
		case 1:
			ZxSchooleListResponse response = (ZxSchooleListResponse) baseResponse;
			// A missing or empty page stops further loading. The no-data label appears only if the
			// list is empty as well, for example after a refresh cleared it.
			if (response.data == null || response.data.list == null
					|| response.data.list.length <= 0) {
				isLoad = false;
				if (list.size() <= 0) {
					noData(tag);
				}
				break;
			}
			initAdapter();
			// A page shorter than pagesize, such as 7 of 10, means there is no next page.
			if (response.data.list.length != Integer.parseInt(pagesize)) {
				isLoad = false;
			}
			break;
		}
	}

	/**
	 * Also hides the no-data label, so noData shows it only after this has run.
	 */
	private void goneView() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		noDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullView) {
		goneView();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullView) {
		goneView();
	}

	/**
	 * Drops the adapter reference and empties and releases the list. It runs after
	 * super.onDestroy.
	 */
	public void recy() {

		if (adapter != null) {
			adapter = null;
		}

		if (list != null) {
			list.clear();
			list = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recy();
	}

}
