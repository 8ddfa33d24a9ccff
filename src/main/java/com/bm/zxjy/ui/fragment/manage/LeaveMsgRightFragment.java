/*
 * Shows a paged list of messages, filtered by reply status, and lets the user send a reply to one
 * message. Every request first obtains a token through Token. tokenSuccess then derives
 * device_code and, by the value of net_tag, sends either the list request or the reply request.
 * The result comes back through the DataCallback methods with tag 1 or 2. The paging state p,
 * isRefresh and isLoad is shared by the pull handlers, success and the error handlers, and the
 * adapter calls setReply to pick the message whose reply bt_send sends.
 */
package com.bm.zxjy.ui.fragment.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.LeaveMsgRightAdapter;
import com.bm.zxjy.bean.LeavMessageBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.listeners.ReplyListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.manage.LeaveMsgListResponse;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * 留言管理-右
 *
 */
public class LeaveMsgRightFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
 AbPullToRefreshView.OnFooterLoadListener, DataCallback, GetTokenSuccessListener, ReplyListener{
	private AbPullToRefreshView mAbPullToRefreshView;
	private BMApplication application;
	private NetRequest request;
	/**
	 * Set just before each request and read by the sign builders, so the signature covers the
	 * exact timestamp that is sent.
	 */
	private String timestamp;
	/**
	 * Recomputed on every token callback; both requests and both signatures use it.
	 */
	private String device_code;
	
	private ListView listView;
	private TextView noDataLayout;
	private FrameLayout fl_bg_one,fl_bg_two,fl_bg_three;
	private TextView tv_one,tv_two,tv_three;
	private RelativeLayout rl_send;
	private EditText et_reply;
	private Button bt_send;
	
	/**
	 * Page size sent to the server; success compares page length against the literal 10, so the
	 * two must agree.
	 */
	private String pagesize = String.valueOf(10);
	private String channel = "user";
	/**
	 * Reply-status filter set by setSwitch: empty for all, "1" for replied, "0" for not replied.
	 */
	private String status = "";
	/**
	 * One-based page number; onFooterLoad increments it before requesting, and the error handlers
	 * decrement it again when that load-more fails.
	 */
	private int p = 1;
	private LeaveMsgRightAdapter adapter;
	private ArrayList<LeavMessageBean> list;
	
	/**
	 * Chooses what tokenSuccess sends once a token arrives: 1 for the list, 2 for the reply. It
	 * must be set before each token request.
	 */
	private int net_tag;
	/**
	 * Message id stored by setReply and sent with the reply.
	 */
	private String id;
	private String reply;
	
	/**
	 * Becomes false once a page returns fewer than 10 items or none, after which onFooterLoad
	 * stops requesting; onHeaderRefresh resets it.
	 */
	private boolean isLoad = true;
	/**
	 * True for a first-page load, which replaces the list in success; false for load-more, which
	 * appends.
	 */
	private boolean isRefresh = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (BMApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_leave_msg_right, container, false);
		
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		listView = (ListView)view.findViewById(R.id.ListView);
		noDataLayout = (TextView) view.findViewById(R.id.tv_no_data);
		
		fl_bg_one = (FrameLayout) view.findViewById(R.id.fl_bg_one);
		fl_bg_two = (FrameLayout) view.findViewById(R.id.fl_bg_two);
		fl_bg_three = (FrameLayout) view.findViewById(R.id.fl_bg_three);
		tv_one = (TextView) view.findViewById(R.id.tv_one);
		tv_two = (TextView) view.findViewById(R.id.tv_two);
		tv_three = (TextView) view.findViewById(R.id.tv_three);
		rl_send = (RelativeLayout) view.findViewById(R.id.rl_send);
		et_reply = (EditText) view.findViewById(R.id.et_reply);
		bt_send = (Button) view.findViewById(R.id.bt_send);
		
		setOnclick();
		// initData needs the views and listeners bound above.
		initData();
		return view;
	}
	
	public void initData(){
		// setSwitch(0) selects the all-messages tab and already starts a page-1 token request
		// through onHeaderRefresh.
		setSwitch(0);
		net_tag = 1;
		// The token result arrives in tokenSuccess, which dispatches on net_tag.
		Token.getInstance().getToten(getActivity(), this, R.string.loading, true);
	}
	
	public void setOnclick(){
		tv_one.setOnClickListener(this);
		tv_two.setOnClickListener(this);
		tv_three.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		bt_send.setOnClickListener(this);
	}
	
	public void initAdapter(){
		// The adapter is created once; later results reuse it and call refresh with the same list.
		if(adapter == null){
			adapter = new LeaveMsgRightAdapter(getActivity(), list, R.layout.item_leave_msg_my);
			listView.setAdapter(adapter);
		}else{
			adapter.refresh(list);
		}
		// Registers this fragment so the adapter can call setReply for a row.
		adapter.setListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_one://全部留言
			setSwitch(0);
			break;
		case R.id.tv_two:// 已回复留言
			setSwitch(1);
			break;
		case R.id.tv_three:// 未回复留言
			setSwitch(2);
			break;
		case R.id.bt_send:// 留言回复
			reply = et_reply.getText().toString().trim();
			// After trim, whitespace-only input counts as empty and no request is made.
			if(reply.equals("")){
				WidgetTools.WT_Toast.showToast(getActivity(), "请输入回复内容", 500);
			}else{
				net_tag = 2;
				Token.getInstance().getToten(getActivity(), this, R.string.loading, true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// If encoding throws, the exception is only printed, device_code keeps its previous
			// value, and the request below is still sent.
			device_code = DES.encode(ConstantApiUrl.DES_Key, (token + "1234567812345678" + application.getCode().code));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (net_tag) {
		case 1:
			lmsList();
			break;
		case 2:
			reply();
			break;
		default:
			break;
		}
	}

	private void lmsList() {
		// Created lazily and reused for later requests.
		if(request == null) request = new NetRequest(getActivity(), this);
		
		AbRequestParams params = new AbRequestParams();
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("p", String.valueOf(p));
		params.put("pagesize", pagesize);
		params.put("status", status);
		params.put("channel", channel);
		params.put("sign", genAppSign());
		
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.app-backend.example/lms/get_list", params, false, LeaveMsgListResponse.class, 1, true, R.string.loading, getActivity());
	}
	
	private String genAppSign(){
		// Concatenates the values in a fixed order that differs from the parameter order above,
		// appends Sign_Key and hashes with MD5. On the all tab, status is empty and adds nothing
		// between pagesize and timestamp.
		String sign = channel + device_code + String.valueOf(p) + pagesize + status + timestamp + ConstantApiUrl.Sign_Key;
		String appSign = MD5.getMessageDigest(sign.getBytes());
		return appSign;
	}
	
	private void reply() {
		if(request == null) request = new NetRequest(getActivity(), this);
		
		AbRequestParams params = new AbRequestParams();
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("id", id);
		params.put("reply", reply);
		params.put("sign", genReplySign());
		
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.app-backend.example/lms/reply_done", params, false, BaseResponse.class, 2, true, R.string.loading, getActivity());
	}
	
	private String genReplySign(){
		// Signs device_code, id, the reply text and timestamp in that order, plus Sign_Key.
		String sign = device_code + id + reply + timestamp + ConstantApiUrl.Sign_Key;
		String appSign = MD5.getMessageDigest(sign.getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		goneView();
		// Undoes the increment from onFooterLoad only for list requests that were load-more. For
		// example, a failed move from page 2 to 3 puts p back to 2, so the next pull asks for page
		// 3 again.
		if(!isRefresh && flag == 1) p--;
		
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_no), 500);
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
		if(!isRefresh && flag == 1) p--;
		
		WidgetTools.WT_Toast.showToast(getActivity(), response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		goneView();
		if(!isRefresh && flag == 1) p--;
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		goneView();
		
		// list is null before the first result and after recy.
		if(list == null){
			list = new ArrayList<LeavMessageBean>();
		}
		// Runs before the tag switch, so it clears the list for any tag while isRefresh is true.
		if(isRefresh){
			list.clear();
		}
		
		switch (tag) {
		case 1:
			LeaveMsgListResponse response = (LeaveMsgListResponse) baseResponse;// 留言列表
			if(response.data != null && response.data.list!=null && response.data.list.length > 0){
				list.addAll(Arrays.asList(response.data.list));
				
				initAdapter();
				
				// A page shorter than 10 means no more pages. A last page of exactly 10 keeps
				// isLoad true, so the next load-more gets an empty page, and that empty page sets
				// isLoad false.
				if(response.data.list.length != 10){
					isLoad = false;
				}
			}else{
				isLoad = false;
				// Still refreshes the adapter so that a list cleared above shows as empty.
				initAdapter();
				if(list.size()<=0){
					noData(tag);
				}
			}
			break;
		case 2:
			WidgetTools.WT_Toast.showToast(getActivity(), "留言回复成功", 500);
			// Reloads page 1 so the replied message shows its new state; the tab filter in status
			// is kept.
			onHeaderRefresh(null);
			rl_send.setVisibility(View.GONE);
			et_reply.setText("");
			break;
		default:
			break;
		}
	}
	
	//gone
	private void goneView(){
		// Ends both the header and the footer animation, whichever started the request, and hides
		// the no-data text before a handler may show it again.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		
		noDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// When isLoad is false, no request is made; the user is told loading is finished, or the
		// no-data text is shown.
		if(isLoad){
			p++;
			isRefresh = false;
			net_tag = 1;
			Token.getInstance().getToten(getActivity(), this, R.string.loading, true);
		}else{
			if(list.size()>0){
				Toast.makeText(getActivity(), getString(R.string.str_load_finidh), Toast.LENGTH_SHORT).show();
				goneView();
			}else{
				noData(1);
			}
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Resets paging so the next success replaces the list, starting from page 1.
		p = 1;
		isRefresh = true;
		isLoad = true;
		net_tag = 1;
		Token.getInstance().getToten(getActivity(), this, R.string.loading, true);
	}
	
	//留言状态 全部/已回复/未回复 回复状态：1已回复0未回复
	private void setSwitch(int tag){
		// All three tabs are reset to the normal colour before the chosen one is highlighted, so
		// only one stays selected.
		fl_bg_one.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
		fl_bg_two.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
		fl_bg_three.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
		tv_one.setTextColor(getResources().getColor(R.color.tab_color_normal));
		tv_two.setTextColor(getResources().getColor(R.color.tab_color_normal));
		tv_three.setTextColor(getResources().getColor(R.color.tab_color_normal));
		// Each case stores the filter and reloads page 1; a tag outside 0 to 2 only clears the
		// highlight and sends nothing.
		switch (tag) {
		case 0://全部留言
			status = "";
			fl_bg_one.setBackgroundColor(getResources().getColor(R.color.tab_color_selected));
			tv_one.setTextColor(getResources().getColor(R.color.tab_color_selected));
			onHeaderRefresh(null);
			break;
		case 1:// 已回复留言
			status = "1";
			fl_bg_two.setBackgroundColor(getResources().getColor(R.color.tab_color_selected));
			tv_two.setTextColor(getResources().getColor(R.color.tab_color_selected));
			onHeaderRefresh(null);
			break;
		case 2:// 未回复留言
			status = "0";
			fl_bg_three.setBackgroundColor(getResources().getColor(R.color.tab_color_selected));
			tv_three.setTextColor(getResources().getColor(R.color.tab_color_selected));
			onHeaderRefresh(null);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void setReply(String replyId) {
		id = replyId;
		// Tapping a row toggles the reply bar; the id is replaced either way, so send uses the row
		// tapped last.
		switch (rl_send.getVisibility()) {
		case View.VISIBLE:
			rl_send.setVisibility(View.GONE);
			break;
		case View.GONE:
			rl_send.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public void recy(){
		// Drops the adapter and list when the fragment is destroyed; success creates a new list if
		// another result arrives.
		if(adapter != null){
			adapter=null;
		}
		if(list != null){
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
