/*
 * Lists orders with status "5" sorted by time, 10 per page, in the direction picked by two tabs.
 * onCreateView binds the views, selects descending and asks Token for a token. tokenSuccess then
 * derives device_code, and orderList posts a signed request for page p. The DataCallback methods
 * handle the reply: success replaces or extends list and rebinds the adapter, and each failure
 * callback rolls back a page advance. Pull-down, tab taps and pull-up set p, isRefresh and isLoad
 * before calling orderList again.
 */
package com.bm.zxjy.ui.fragment.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.OrderLeftAdapter;
import com.bm.zxjy.bean.OrderBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.manage.OrderListResponse;
import com.bm.zxjy.ui.activity.manage.OrderDetailsActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class OrderCenterTwoFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener,DataCallback,GetTokenSuccessListener {
	
	private ListView listView;
	private TextView tv_asc,tv_desc,noDataLayout;
	private FrameLayout fl_bg_asc,fl_bg_desc;
	private AbPullToRefreshView mAbPullToRefreshView;//刷新View
	private ArrayList<OrderBean> list;
	private OrderLeftAdapter adapter;
	private NetRequest request;
	private BMApplication application;
	
	private String device_code,timestamp,pagesize = String.valueOf(10),status = "5",sort,order = "time";
	/**
	 * p is the 1-based page last requested. isLoad false means the last page was reached.
	 * isRefresh true makes the next success replace the list instead of appending to it.
	 */
	private int p = 1;
	private boolean isLoad = true,isRefresh = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (BMApplication) getActivity().getApplication();
		View v = inflater.inflate(R.layout.fragment_order_list, container,false);
		mAbPullToRefreshView = (AbPullToRefreshView)v.findViewById(R.id.pull_refresh_view);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		listView = (ListView)v.findViewById(R.id.ListView);
		noDataLayout = (TextView) v.findViewById(R.id.tv_no_data);
		fl_bg_asc = (FrameLayout)v.findViewById(R.id.fl_bg_asc);
		fl_bg_desc = (FrameLayout)v.findViewById(R.id.fl_bg_desc);
		tv_asc = (TextView)v.findViewById(R.id.tv_asc);
		tv_desc = (TextView)v.findViewById(R.id.tv_desc);
		setOnclick();
		// initData runs setSwitch, which colours the views found above and sets sort before any
		// request can be signed, so it must come after the lookups.
		initData();
		return v;
	}

	public void initData() {
		setSwitch(0);
		// Mode 4 routes the first request, sent from tokenSuccess, through httpPostThree; every
		// later pull or tab tap sets mode 1.
		MyProgressDialog.setNet(4);
		Token.getInstance().getToten(OrderCenterTwoFragment.this.getActivity(), this, R.string.loading, true);
	}
	
	public void setOnclick(){
		tv_asc.setOnClickListener(this);
		tv_desc.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	
	/**
	 * 设置Adapter
	 */
	public void initAdapter() {
		// Built once around list; later calls hand the same list to refresh. After recy clears it,
		// the next call builds a new adapter.
		if (adapter == null) {
			adapter = new OrderLeftAdapter(getActivity(), list, R.layout.item_order_list);
			listView.setAdapter(adapter);
		}else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_desc:
			setSwitch(0);
			refresh();
			break;
		case R.id.tv_asc:
			setSwitch(1);
			refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		OrderBean bean = (OrderBean) parent.getItemAtPosition(position);
		bundle.putString(IntentKeys.IntentTag.ID,bean.id);
		Tools.T_Intent.startActivity(getActivity(), OrderDetailsActivity.class, bundle);
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// device_code is the DES encoding, under DES_Key, of the token, a fixed literal and
			// the application's code, joined in that order. Every request both sends and signs it.
			device_code = DES.encode(ConstantApiUrl.DES_Key, (token + "1234567812345678" + application.getCode().code));
		} catch (Exception e) {
			e.printStackTrace();
		}
		orderList();
	}
	
	private void orderList() {
		if (request == null) {
			request = new NetRequest(getActivity(),this);
		}
		AbRequestParams params = new AbRequestParams();
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("p", String.valueOf(p));
		params.put("pagesize", pagesize);
		params.put("order", order);
		params.put("sort", sort);
		params.put("status", status);
		// sign must be computed last, because it hashes the timestamp set above and every other
		// field.
		params.put("sign", genAppSign());
		// Both paths use tag 1, the only tag that success handles.
		if (MyProgressDialog.getNet() == 1) {
			request.httpPost("https://api.orders.example/order/get_list", params, false,
					OrderListResponse.class, 1, true, R.string.loading, getActivity());
		} else if (MyProgressDialog.getNet() == 4) {
			request.httpPostThree("https://api.orders.example/order/get_list", params, false,
					OrderListResponse.class, 1, true, R.string.loading, getActivity());
		}
		
	}
	
	private String genAppSign() {
		// Fields are joined in a fixed order with no separators. For example, page 2 in descending
		// order gives ...time210desc5... followed by the timestamp and Sign_Key.
		String appSign = MD5.getMessageDigest((device_code + order + String.valueOf(p) + pagesize + sort + status + timestamp + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		goneView();
		// Undoes a pull-up's p++ so the next pull-up retries that page. For example, p goes from 3
		// to 4, the request fails, and p returns to 3.
		if (!isRefresh) { p--; }
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_no),500);
	}

	@Override
	public void noData(int flag) {
		goneView();
		noDataLayout.setText(R.string.net_no_data);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void faild(int flag,BaseResponse bresponse) {
		goneView();
		if (!isRefresh) { p--; }
		WidgetTools.WT_Toast.showToast(getActivity(), bresponse.info, 500);
	}

	@Override
	public void netExc(int flag) {
		goneView();
		if (!isRefresh) { p--; }
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse bresponse, int tag) {
		goneView();
		if (list == null) {
			list = new ArrayList<OrderBean>();
		}
		// The initial load, pull-down and tab taps replace the list; pull-up appends to it.
		if (isRefresh) {
			list.clear();
		}
		switch (tag) {
		case 1:
			OrderListResponse mOrderListResponse = (OrderListResponse) bresponse;
			if (mOrderListResponse.data.list != null &&
					mOrderListResponse.data.list.length > 0) {
				list.addAll(Arrays.asList(mOrderListResponse.data.list));
				initAdapter();
				// Fewer than 10 items marks the last page. For example, 7 items sets isLoad false,
				// so the next pull-up only shows the finished toast. A full page of 10 keeps
				// paging on until a short or empty page arrives.
				if (mOrderListResponse.data.list.length != 10) {
					isLoad = false;
				}
			}else {
				isLoad = false;
				initAdapter();// the list may have been cleared above
				// An empty page after earlier pages keeps those items on screen; the empty text
				// appears only when nothing is listed.
				if (list.size() <= 0) {
					noData(tag);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 减少视图
	 */
	private void goneView() {
		// Every callback calls this first, so the spinner stops whichever pull started the
		// request.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		noDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		MyProgressDialog.setNet(1);
		// Once paging is over, no request is sent, so the spinner is closed here instead of by a
		// callback.
		if (isLoad) {
			p++;
			isRefresh = false;
			orderList();
		}else {
			if (list.size() > 0) {
				Toast.makeText(getActivity(), getString(R.string.str_load_finidh), Toast.LENGTH_SHORT).show();
				goneView();
			}else {
				noData(1);
			}
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		MyProgressDialog.setNet(1);
		// Restarts at page 1 in replace mode and re-enables paging; refresh below does the same
		// for tab taps.
		p = 1;
		isRefresh = true;
		isLoad = true;
		orderList();
	}
	
	private void refresh(){
		MyProgressDialog.setNet(1);
		p = 1;
		isRefresh = true;
		isLoad = true;
		orderList();
	}
	
	/**
	 * 设置筛选
	 * @param tag
	 */
	@SuppressWarnings("deprecation")
	private void setSwitch(int tag){
		// Both tabs are reset first so only the chosen one stays highlighted. A tag other than 0
		// or 1 leaves sort unchanged.
		fl_bg_asc.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
		fl_bg_desc.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
		tv_asc.setTextColor(getResources().getColor(R.color.tab_color_normal));
		tv_desc.setTextColor(getResources().getColor(R.color.tab_color_normal));
		switch (tag) {
		case 0:
			sort = "desc";
			fl_bg_desc.setBackgroundColor(getResources().getColor(R.color.tab_color_selected));
			tv_desc.setTextColor(getResources().getColor(R.color.tab_color_selected));
			break;
		case 1:
			sort = "asc";
			fl_bg_asc.setBackgroundColor(getResources().getColor(R.color.tab_color_selected));
			tv_asc.setTextColor(getResources().getColor(R.color.tab_color_selected));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 销毁值
	 */
	public void recy(){
		// A later success recreates list, and initAdapter then builds a fresh adapter.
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
