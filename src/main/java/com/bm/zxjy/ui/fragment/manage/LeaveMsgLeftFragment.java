/*
 * Shows a list of leave messages in a pull-to-refresh ListView and opens the reply screen when a
 * row is tapped. initAdapter supplies the rows. The class also holds the request for the paged
 * message list (lmsList), its signing, and DataCallback handling for tag 1, which follows the same
 * page rules as the goods list. tokenSuccess only derives device_code. The pull listeners just
 * close the refresh indicators.
 */
package com.bm.zxjy.ui.fragment.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.LeaveMsgLeftAdapter;
import com.bm.zxjy.bean.LeavMessageBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.manage.LeaveMsgListResponse;
import com.bm.zxjy.ui.activity.manage.LeaveMessageReplyActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class LeaveMsgLeftFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, DataCallback,
		GetTokenSuccessListener {
	private BMApplication application;
	private NetRequest request;

	private LeaveMsgLeftAdapter adapter;
	private TextView noDataLayout;
	private ListView listView;
	private ArrayList<LeavMessageBean> list;

	private AbPullToRefreshView mAbPullToRefreshView;
	private int p = 1;
	private boolean isLoad = true, isRefresh = true;
	/**
	 * channel is sent with the request and is the first value in the sign; pagesize "10" matches
	 * the literal 10 used in success.
	 */
	private String device_code, timestamp, pagesize = String.valueOf(10),
			channel = "brand";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		application = (BMApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.activity_my_list, container,
				false);

		// 控制刷新UI
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		listView = (ListView) view.findViewById(R.id.ListView);
		noDataLayout = (TextView) view.findViewById(R.id.tv_no_data);

		setOnclick();
		initData();

		return view;
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		initAdapter();
	}

	/**
	 * 设置点击监听
	 */
	public void setOnclick() {
		listView.setOnItemClickListener(this);
	}

	public void initAdapter() {
		// On first call the list gets six null entries before the adapter is built; later calls
		// pass the current list to refresh.
		if (list == null) {
			list = new ArrayList<LeavMessageBean>();
			list.add(null);
			list.add(null);
			list.add(null);
			list.add(null);
			list.add(null);
			list.add(null);
		}
		if (adapter == null) {
			adapter = new LeaveMsgLeftAdapter(getActivity(), list,
					R.layout.item_leave_msg);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tools.T_Intent.startActivity(getActivity(),
				LeaveMessageReplyActivity.class, null);

	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// Same derivation as the goods screen: the DES encoding of the token, the fixed
			// 16-character string and the application code; if encoding throws, device_code keeps
			// its previous value.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 留言列表
	 */
	private void lmsList() {
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		AbRequestParams abRequestParams = new AbRequestParams();
		// Kept in a field so that genAppSign uses the same timestamp that is sent.
		timestamp = String.valueOf(DateUtil.timestamp());
		abRequestParams.put("device_code", device_code);
		abRequestParams.put("timestamp", timestamp);
		// k and status are sent empty and are not part of the sign.
		abRequestParams.put("k", "");
		abRequestParams.put("p", String.valueOf(p));
		abRequestParams.put("pagesize", pagesize);
		abRequestParams.put("status", "");
		abRequestParams.put("channel", channel);
		abRequestParams.put("sign", genAppSign());

		MyProgressDialog.setNet(1);
		request.httpPost("https://api.shop.example/lms/get_list",
				abRequestParams, false, LeaveMsgListResponse.class, 1,
				true, R.string.loading, getActivity());
	}

	/**
	 * 生成sign
	 */
	private String genAppSign() {
		// The sign is the MD5 of channel, device_code, page, pagesize and timestamp, in that
		// order, followed by Sign_Key.
		StringBuilder sb = new StringBuilder();
		sb.append(channel);
		sb.append(device_code);
		sb.append(String.valueOf(p));
		sb.append(pagesize);
		sb.append(timestamp);
		sb.append(ConstantApiUrl.Sign_Key);
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		goneView();
		WidgetTools.WT_Toast.showToast(getActivity(),
				getString(R.string.net_no), 500);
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
		WidgetTools.WT_Toast.showToast(getActivity(), response.info,
				500);
	}

	@Override
	public void netExc(int flag) {
		goneView();
		WidgetTools.WT_Toast.showToast(getActivity(),
				getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		goneView();
		if (list == null) {
			list = new ArrayList<LeavMessageBean>();
		}
		// A refresh replaces the list; a load-more appends to it.
		if (isRefresh) {
			list.clear();
		}
		switch (tag) {
		case 1:
			LeaveMsgListResponse leaveMsgListResponse = (LeaveMsgListResponse) baseResponse;
			if ((leaveMsgListResponse.data != null)
					&& (leaveMsgListResponse.data.list != null)
					&& (leaveMsgListResponse.data.list.length > 0)) {
				list.addAll(Arrays.asList(leaveMsgListResponse.data.list));
				initAdapter();
				// Fewer than 10 rows marks the last page.
				if (leaveMsgListResponse.data.list.length != 10) {
					isLoad = false;
				}
			} else {
				isLoad = false;
				initAdapter();// the list may have been cleared above
				// noData is shown only when no rows remain after a refresh or earlier loads.
				if (list.size() <= 0) {
					noData(tag);
				}
			}
			break;

		}
	}

	private void goneView() {
		// Ends both pull indicators and hides the empty text; every callback and both pull
		// listeners call it.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		noDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		goneView();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		goneView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
