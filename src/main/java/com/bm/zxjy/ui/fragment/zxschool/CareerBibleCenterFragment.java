/*
 * Shows a paged, pull-to-refresh list of items and starts ZxSchoolDetailstActivity for a tapped
 * row. initData asks Token for a token; tokenSuccess derives device_code and calls zxList, which
 * posts signed paging parameters under tag 1, and NetRequest answers through one of the
 * DataCallback methods. success merges the page into list and the adapter. p, isLoad and isRefresh
 * carry paging state across these calls: a header pull restarts at page 1, a footer pull advances
 * p, and noNet, faild and netExc undo that advance. onCreateView only wires the views, so nothing
 * loads until initData is called.
 */
package com.bm.zxjy.ui.fragment.zxschool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.ZxSchoolProductAdapter;
import com.bm.zxjy.bean.ZxSchoolBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.zxschool.ZxSchooleListResponse;
import com.bm.zxjy.ui.activity.zxschool.ZxSchoolDetailstActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class CareerBibleCenterFragment extends Fragment implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener,DataCallback, AdapterView.OnItemClickListener,GetTokenSuccessListener{
	
	private ZxSchoolProductAdapter adapter;
	private BMApplication application;
	private NetRequest request;
	private String timestamp;
	//下拉刷新的listview
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView listView;
	private TextView noDataLayout;
	
	private ArrayList<ZxSchoolBean> list;
	/**
	 * Sent as the page size; success tests each page against the literal 10, so both must change
	 * together.
	 */
	private String pagesize=String.valueOf(10);
	private String tid="3";
	
	private String classid="3";
	
	/**
	 * One-based page sent as "p"; onFooterLoad raises it before a request and noNet, faild and
	 * netExc lower it again.
	 */
	private int p=1;
	private boolean isLoad=true;
	/**
	 * True while the pending request is for page 1, so success clears list and failures leave p
	 * unchanged.
	 */
	private boolean isRefresh=true;
	
	/**
	 * Set in tokenSuccess and reused by each later zxList, including header refreshes, which fetch
	 * no new token.
	 */
	private String device_code;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		application=(BMApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_zxschool_list, container,false);
		mAbPullToRefreshView=(AbPullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		listView=(ListView) view.findViewById(R.id.ListView);
		noDataLayout=(TextView) view.findViewById(R.id.tv_no_data);
		setClick();
		return view;
	}

	public void initData() {
		p=1;// shown again: start over from the first page
		isRefresh=true;
		isLoad=true;
		// The token arrives later in tokenSuccess, which is what sends the first page request.
		Token.getInstance().getToten(getActivity(), this, R.string.loading, true);

	}
	
	public void setClick() {
		listView.setOnItemClickListener(this);
	}
	
	public void initAdapter(){
		if(adapter==null){
			adapter=new ZxSchoolProductAdapter(getActivity(), list, R.layout.item_zxschool);
			listView.setAdapter(adapter);
		}else{
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ZxSchoolBean bean=(ZxSchoolBean) parent.getItemAtPosition(position);
		Bundle bundle=new Bundle();
		bundle.putString(IntentKeys.IntentTag.ID, bean.id);
		bundle.putString(IntentKeys.IntentTag.CID,tid);
		bundle.putString(IntentKeys.IntentTag.CLASSID,classid);
		Tools.T_Intent.startActivity(getActivity(), ZxSchoolDetailstActivity.class, bundle);
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// If encoding throws, device_code keeps its earlier value, null on the first call, and
			// zxList still runs.
			device_code=DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		zxList();
	}

	private void zxList() {
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		AbRequestParams params = new AbRequestParams();
		// Kept in a field so that genAppSign, called below, signs the same timestamp that is sent.
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("k", "");
		params.put("p",String.valueOf(p));
		params.put("pagesize", pagesize);
		params.put("tid", tid);
		params.put("classid", classid);
		params.put("sign",genAppSign());
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.learning.example/study/get_list", params, false,ZxSchooleListResponse.class, 1, true, R.string.loading, getActivity());
	}
	
	/**
	 * MD5 of the sent values joined in fixed order without separators; for p=2 the input is "3",
	 * device_code, "2", "10", "3", timestamp, then Sign_Key. Reordering the appends changes the
	 * hash.
	 */
	private String genAppSign() {
		StringBuilder sb = new StringBuilder();
		//sign
		// = md5(classid + device_code + p + pagesize + tid + timestamp + signkey)
		sb.append(classid);
		sb.append(device_code);
		sb.append(String.valueOf(p));
		sb.append(pagesize);
		sb.append(tid);
		sb.append(timestamp);
		sb.append(ConstantApiUrl.Sign_Key);
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		return appSign;
	}

	@Override
	public void noNet(int tag) {
		
		goneView();
		// Undoes onFooterLoad's p++ so the next footer pull asks for the same page again.
		if(!isRefresh){p--;}
		
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int tag) {
		goneView();
		noDataLayout.setText(R.string.net_no_data);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void faild(int tag, BaseResponse response) {
		
		goneView();
		if(!isRefresh){p--;}
		
		WidgetTools.WT_Toast.showToast(getActivity(), response.info, 500);
	}

	@Override
	public void netExc(int tag) {
		goneView();
		if(!isRefresh){p--;}
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse response, int tag) {
		goneView();
		
		if (list == null) {
			list = new ArrayList<ZxSchoolBean>();
		}
		// A refresh replaces the rows; a footer load appends below them.
		if(isRefresh){
			list.clear();
		}
		
		switch (tag) {
			case 1:
				ZxSchooleListResponse listResponse = (ZxSchooleListResponse) response;
				// A full page of 10 rows leaves isLoad true, so the next footer pull requests p+1;
				// a page of 7 sets it false.
				if (listResponse.data != null && listResponse.data.list != null && listResponse.data.list.length > 0) {
					list.addAll(Arrays.asList(listResponse.data.list));
					
					
					initAdapter();
					
					// a short page means there is nothing more to load
					if(listResponse.data.list.length!=10){
						isLoad=false;
					}
					 
				}else {
					isLoad=false;
					initAdapter();// the list may have been cleared above
					// An empty later page keeps the earlier rows visible; the no-data text appears
					// only when list ends up empty.
					if(list.size()<=0){
						noData(tag);
					}
				}
				break;
	
			default:
				break;
			}
			
	}

	private void goneView() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		noDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if(isLoad){
			p++;
			isRefresh=false;
			zxList();
		}else{
			// Paging is over, so no request is sent: a toast when rows exist, otherwise the
			// no-data text.
			if (list.size() > 0) {
				Toast.makeText(getActivity(), getString(R.string.str_load_finidh),Toast.LENGTH_SHORT).show();
				goneView();
			} else
				noData(1);
		}
		
		
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Restarts at page 1, reusing the current device_code.
		p = 1;
		isRefresh=true;
		isLoad=true;
		zxList();
	}
}
