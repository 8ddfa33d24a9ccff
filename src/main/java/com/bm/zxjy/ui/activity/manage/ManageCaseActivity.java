/*
 * Manages a paged list of case entries fetched from a signed POST endpoint, and offers add, open
 * and delete actions. Every request first fetches a token, and net_tag then tells tokenSuccess
 * whether to load a page or delete the selected case. onStart and header refresh reload from page
 * 1. Footer load asks for the next page until a short or empty page clears isLoad. A long press
 * records the case id and opens a confirm dialog; the dialog calls back into delete. A successful
 * delete shows a toast and reloads the list.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.CaseAdapter;
import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.DeleteCaseListener;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.manage.CaseListResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.DeleteCaseDialog;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class ManageCaseActivity extends BaseFragmentActivity implements
		GetTokenSuccessListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AdapterView.OnItemLongClickListener, AbPullToRefreshView.OnFooterLoadListener,
		View.OnClickListener, AdapterView.OnItemClickListener, DataCallback,
		DeleteCaseListener {

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView listView;
	private CaseAdapter adapter;
	private ArrayList<CaseBean> list;
	private TextView noDataLayout;

	private BMApplication application;
	private NetRequest request;
	private String device_code;
	private String timestamp;

	private String pagesize = String.valueOf(10);
	private int p = 1;
	private boolean isLoad = true;
	private boolean isRefresh = true;
	/**
	 * 1 routes tokenSuccess to the list request, 2 routes it to the delete request.
	 */
	private int net_tag;
	private String act = "del";
	/**
	 * Set on long press and read by both caseDelete and genDeleteSign.
	 */
	private String caseid;
	private DeleteCaseDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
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
	}

	@Override
	public void initData() {
		setTitle(R.string.manage_case_title);
		setImgRight(R.drawable.add);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resets paging each time the screen becomes visible. This also covers coming back from
		// the add or details screens, so the list is reloaded from page 1.
		net_tag = 1;
		p = 1;
		isRefresh = true;
		isLoad = true;
		Token.getInstance().getToten(this, this, R.string.loading, true);
	}

	@Override
	public void setClick() {
		ivrightImg.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void initAdapter() {

		if (adapter == null) {
			// Binds the adapter to the list field the first time, then refreshes it with the same
			// list object afterwards.
			adapter = new CaseAdapter(this, list, R.layout.item_manage_case);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right_img:
			Tools.T_Intent.startActivity(this, ManageCaseEditActivity.class,
					null);
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		CaseBean bean = (CaseBean) parent.getItemAtPosition(position);
		bundle.putSerializable(IntentKeys.IntentTag.CASE, bean);
		Tools.T_Intent.startActivity(this, ManageCaseDetailsActivity.class,
				bundle);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		CaseBean bean = (CaseBean) parent.getItemAtPosition(position);
		// The id is kept in a field because the delete request is only sent after the dialog calls
		// back and a new token arrives.
		caseid = bean.caseid;
		dialog = new DeleteCaseDialog(this);
		dialog.setListener(this);
		dialog.showClearDialog();
		// Returning true consumes the long press, so the normal item click does not also open the
		// details screen.
		return true;
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// The token, a fixed 16-character string and the application code are DES-encoded. If
			// encoding throws, device_code keeps its previous value and the request is still sent.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No case matches any other net_tag value, so in that case no request is made.
		switch (net_tag) {
		case 1:
			caseList();
			break;
		case 2:
			caseDelete();
			break;
		}
	}

	private void caseList() {
		if (request == null)
			request = new NetRequest(this, this);

		AbRequestParams params = new AbRequestParams();
		// Saved in a field before genAppSign runs, because the signature includes it.
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("p", String.valueOf(p));
		params.put("pagesize", pagesize);
		params.put("sign", genAppSign());

		MyProgressDialog.setNet(1);
		request.httpPost("https://api.learning.example/anli/get_list", params, false,
				CaseListResponse.class, 1, true, R.string.loading, this);
	}

	private String genAppSign() {
		// Concatenates device_code, page, pagesize, timestamp and the sign key in that order, then
		// MD5-hashes the bytes. Reordering them changes the digest.
		String appSign = MD5.getMessageDigest((device_code + String.valueOf(p)
				+ pagesize + timestamp + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}

	private void caseDelete() {
		if (request == null)
			request = new NetRequest(this, this);

		AbRequestParams params = new AbRequestParams();
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("act", act);
		params.put("caseid", caseid);
		params.put("sign", genDeleteSign());

		MyProgressDialog.setNet(1);
		// Tag 2 is what success and the error callbacks see for this call, as opposed to 1 for
		// page loads.
		request.httpPost("https://api.learning.example/anli/ae_done", params, false,
				BaseResponse.class, 2, true, R.string.str_load, this);
	}

	private String genDeleteSign() {
		// The delete signature covers act, caseid, device_code, timestamp and the key, but not the
		// page values.
		String appSign = MD5.getMessageDigest((act + caseid + device_code
				+ timestamp + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		goneView();
		// Undoes the increment from onFooterLoad. For example, p goes from 1 to 2, the load fails,
		// and p returns to 1 so the next footer pull asks for page 2 again.
		if (flag == 1 && !isRefresh) p--;
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no),
				500);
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
		if (flag == 1 && !isRefresh) p--;
		WidgetTools.WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		goneView();
		if (flag == 1 && !isRefresh) p--;
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error),
				500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		goneView();
		if (list == null)
			list = new ArrayList<CaseBean>();
		// On a refresh, old rows are dropped before the new page is added. This also happens
		// before the tag-2 branch, whose own reload follows.
		if (isRefresh)
			list.clear();
		switch (tag) {
		case 1:
			CaseListResponse response = (CaseListResponse) baseResponse;
			if (response.data == null || response.data == null
					|| response.data.length <= 0) {
				isLoad = false;
				if (list.size() <= 0) {
					noData(tag);
				}
			} else {
				// Appends this page after earlier ones when loading more.
				list.addAll(Arrays.asList(response.data));
				// A page shorter than pagesize (for example 4 of 10) is treated as the last page.
				if (response.data.length != Integer.parseInt(pagesize)) {
					isLoad = false;
				}
			}
			// Runs even for an empty page, so a cleared list is shown as empty.
			initAdapter();

			break;
		case 2:
			WidgetTools.WT_Toast.showToast(this, "删除成功", 500);
			// pullView is not read, so null is accepted. This reloads page 1 with the current
			// device_code, without fetching a new token.
			onHeaderRefresh(null);
			break;
		}
	}

	private void goneView() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		noDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullView) {
		net_tag = 1;
		// While more pages may exist, the page number is advanced before the request. Otherwise a
		// toast is shown if rows exist, or the no-data label if none do.
		if (isLoad) {
			p++;
			isRefresh = false;
			caseList();
		} else if (list.size() > 0) {
			Toast.makeText(this, getString(R.string.str_load_finidh),
					Toast.LENGTH_SHORT).show();
			goneView();
		} else {
			noData(1);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullView) {
		net_tag = 1;
		// Restarts paging and re-enables load-more before asking for page 1.
		p = 1;
		isRefresh = true;
		isLoad = true;
		caseList();
	}

	public void recy() {

		// Releases the adapter reference and empties the list after the activity is destroyed.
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

	@Override
	public void delete() {
		// Setting net_tag to 2 first makes the token callback send the delete for the stored
		// caseid.
		net_tag = 2;
		Token.getInstance().getToten(this, this, R.string.str_load, true);
	}

}
