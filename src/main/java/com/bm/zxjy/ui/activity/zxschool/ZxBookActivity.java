/*
 * Shows a paged, pull-to-refresh list of study items for tid "6" and opens the detail screen for a
 * tapped item. Loading starts in initData with a token request; tokenSuccess derives device_code
 * and calls zxList, which posts the page number p with an MD5 sign. The request's result arrives
 * in the DataCallback methods, which merge pages into list and rebind the adapter. The fields p,
 * isLoad and isRefresh are shared by the pull listeners and the callbacks, and they decide which
 * page is asked for next and whether it replaces or extends the list.
 */
package com.bm.zxjy.ui.activity.zxschool;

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
import com.bm.zxjy.adapter.ZxSchoolProductAdapter;
import com.bm.zxjy.bean.ZxSchoolBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.zxschool.ZxSchooleListResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the token, pull, click and request-result listeners itself, so one instance receives
 * every callback and they all share the paging fields.
 */
public class ZxBookActivity extends BaseFragmentActivity implements
		GetTokenSuccessListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener,
		AdapterView.OnItemClickListener, DataCallback {

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView listView;
	private ZxSchoolProductAdapter adapter;
	private ArrayList<ZxSchoolBean> list;
	private String device_code;
	private NetRequest request;
	private TextView noDataLayout;
	/**
	 * Page size sent and signed with each request; success separately compares the returned count
	 * with the literal 10, so the two must change together.
	 */
	private String pagesize = String.valueOf(10);
	/**
	 * Sent with the list request, included in the sign, and passed to the detail screen under the
	 * CID key.
	 */
	private String tid = "6";
	private String classid = "";
	/**
	 * Held in a field so that genAppSign signs the same value zxList just put in the request.
	 */
	private String timestamp;
	private BMApplication application;
	/**
	 * One-based page number: raised by a footer load, lowered again by a failed footer load, and
	 * reset to 1 by a header refresh.
	 */
	private int p = 1;
	/**
	 * Whether another page may exist; success clears it when a page is short or empty, and only a
	 * header refresh sets it again.
	 */
	private boolean isLoad = true;
	/**
	 * True when the next result replaces the list (first load or header refresh), false when it is
	 * appended (footer load).
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for tokenSuccess, which reads the application's code.
		application = (BMApplication) getApplication();
		addChildView(R.layout.fragment_zxschool_list);
	}

	@Override
	public void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		listView = (ListView) findViewById(R.id.ListView);
		noDataLayout = (TextView) findViewById(R.id.tv_no_data);
		// Views must be found before initData, because the token callback leads to a request whose
		// results use them.
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.zxschool_tab_four);
		// Passes this activity as the listener, so loading goes on in tokenSuccess once a token
		// arrives.
		Token.getInstance().getToten(this, this, R.string.loading, true);

	}

	@Override
	public void setClick() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
		// The first call creates the adapter over list and attaches it; later calls hand the same
		// list to refresh.
		if (adapter == null) {
			adapter = new ZxSchoolProductAdapter(this, list,
					R.layout.item_zxschool);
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
		// The tapped bean's id, together with this screen's tid and classid, goes to
		// ZxSchoolDetailstActivity, which reads them back under the same three keys.
		ZxSchoolBean bean = (ZxSchoolBean) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString(IntentKeys.IntentTag.ID, bean.id);
		bundle.putString(IntentKeys.IntentTag.CID, tid);
		bundle.putString(IntentKeys.IntentTag.CLASSID, classid);
		Tools.T_Intent.startActivity(this, ZxSchoolDetailstActivity.class, bundle);
	}

	// --------------------token--------------------

	@Override
	public void tokenSuccess(String token) {
		try {
			// The encoded value is the token, then the fixed 16-character string, then the
			// application code; if encoding throws, device_code keeps its earlier value and the
			// request is still sent.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		zxList();
	}

	// ------------study list
	private void zxList() {
		// Created once and reused by every later page request.
		if (request == null) {
			request = new NetRequest(this, this);
		}
		AbRequestParams params = new AbRequestParams();
		// A new timestamp for each request; it must be set before genAppSign runs.
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("k", "");
		params.put("p", String.valueOf(p));
		params.put("pagesize", pagesize);
		params.put("tid", tid);
		params.put("classid", classid);
		params.put("sign", genAppSign());
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.learning-host.example/study/get_list", params, false,
				ZxSchooleListResponse.class, 1, true, R.string.loading, this);

	}

	private String genAppSign() {
		// Concatenates classid, device_code, p, pagesize, tid, timestamp and Sign_Key with no
		// separators, leaving out "k"; for page 2 the part after device_code begins "2106", so any
		// change to these fields changes the sign.
		String appSign = MD5.getMessageDigest((classid + device_code
				+ String.valueOf(p) + pagesize + tid + timestamp + ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	// ================request data callback================
	@Override
	public void noNet(int flag) {
		goneView();
		// Undoes the p++ of a failed footer load, so the next pull asks for the same page again.
		if (!isRefresh) { p--; }
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {
		goneView();
		noDataLayout.setText(R.string.net_no_data);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void faild(int flag, BaseResponse baseResponse) {
		goneView();
		if (!isRefresh) { p--; }
		// Shows the server's own info text.
		WidgetTools.WT_Toast.showToast(this, baseResponse.info, 500);
	}

	@Override
	public void netExc(int flag) {
		goneView();
		if (!isRefresh) { p--; }
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		// Ends both the header and footer animations, whichever one started the request.
		goneView();
		if (list == null) {
			list = new ArrayList<ZxSchoolBean>();
		}
		// A refresh replaces the old rows; a footer load keeps them and appends.
		if (isRefresh) {
			list.clear();
		}
		switch (tag) {
		case 1:
			ZxSchooleListResponse response = (ZxSchooleListResponse) baseResponse;
			if (response.data != null && response.data.list != null
					&& response.data.list.length > 0) {
				list.addAll(Arrays.asList(response.data.list));
				initAdapter();
				// A page with fewer than 10 rows is the last; for example 7 rows clears isLoad and
				// stops later footer requests.
				if (response.data.list.length != 10) {
					isLoad = false;
				}
			} else {
				// An empty page also ends paging; rebinding still runs so a list just cleared by a
				// refresh shows as empty.
				isLoad = false;
				initAdapter();// the list may have been cleared above
				// The empty message appears only when no rows remain, so an empty later page keeps
				// the earlier rows on screen.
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
	 * Finishes both pull animations and hides the empty message before any new state is shown.
	 */
	private void goneView() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		noDataLayout.setVisibility(View.GONE);
	};

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (isLoad) {
			// Advances the page and marks the result as an append before sending.
			p++;
			isRefresh = false;
			zxList();
		} else {
			// With paging over, a toast says loading is finished if rows exist; otherwise the
			// empty message is shown.
			if (list.size() > 0) {
				Toast.makeText(ZxBookActivity.this,
						getString(R.string.str_load_finidh), Toast.LENGTH_SHORT)
						.show();
				goneView();
			} else {
				noData(1);
			}
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Starts again from page 1, allows paging again and marks the result as a replacement.
		p = 1;
		isRefresh = true;
		isLoad = true;
		zxList();
	}

	/**
	 * Drops the adapter and list references, clearing the list first.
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
