/*
 * Shows one page at a time of goods that the server lists under type "outsale", lets the user
 * select items, and sends the selected ids back with the action "rec" or "onsale". Each network
 * action sets net_tag, then asks Token for a token. tokenSuccess builds device_code and dispatches
 * on net_tag to goodsList or goodsType. Results come back through the DataCallback methods, tagged
 * 1 for the list and 2 for an action. Paging is driven by p, isLoad and isRefresh. Selection lives
 * in chooseIdList, which the adapter and the select-all toggle share.
 */
package com.bm.zxjy.ui.fragment.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.GoodsRightAdapter;
import com.bm.zxjy.bean.GoodsInfoBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.ChooseGoodsListener;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.listeners.GoodsNumListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.manage.GoodsListResponse;
import com.bm.zxjy.ui.activity.manage.ManageGoodsDetailsActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class GoodsRightFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,
		GetTokenSuccessListener, DataCallback, ChooseGoodsListener {
	private BMApplication application;
	private NetRequest request;

	private GoodsRightAdapter adapter;
	private TextView check, noDataLayout;
	private Button bt_one, bt_two;
	private ListView listView;
	private boolean isCheck = false;
	private ArrayList<GoodsInfoBean> list;
	private ArrayList<String> chooseIdList;

	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Current page, starting at 1; onFooterLoad increments it and the failure callbacks roll it
	 * back.
	 */
	private int p = 1;
	/**
	 * isLoad turns false once a page returns fewer than 10 items or none; isRefresh true means the
	 * next successful response replaces the list instead of appending to it.
	 */
	private boolean isLoad = true, isRefresh = true;
	/**
	 * pagesize is sent as "10", and success() separately compares the page length with the literal
	 * 10, so the two must change together.
	 */
	private String pagesize = String.valueOf(10), rec_type = "", k = "",
			device_code, timestamp, type, ids;
	/**
	 * 1 = load list, 2 = recommend, 3 = put on sale; it is set before each token request and read
	 * in both tokenSuccess and success.
	 */
	private int net_tag = -1;
	// 数量监听
	private GoodsNumListener listener;

	public GoodsNumListener getListener() {
		return listener;
	}

	public void setListener(GoodsNumListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		application = (BMApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_goods_left, container,
				false);

		// 控制刷新UI
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		listView = (ListView) view.findViewById(R.id.ListView);
		noDataLayout = (TextView) view.findViewById(R.id.tv_no_data);

		check = (TextView) view.findViewById(R.id.tv_check);
		bt_one = (Button) view.findViewById(R.id.bt_one);
		bt_two = (Button) view.findViewById(R.id.bt_two);
		setOnclick();
		// listener is dereferenced here, so setListener must be called before the view is created;
		// it reports a count of 0 for category 3 until data arrives.
		listener.setGoodsNum(0, 3);
		initData();
		return view;
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		bt_one.setText("推荐");
		bt_two.setText("上架");

		// Net mode 3 sends the first goodsList call through httpPostThree; refresh and load-more
		// reset the mode to 1 and use httpPost.
		MyProgressDialog.setNet(3);
		net_tag = 1;
		Token.getInstance().getToten(getActivity(), this,
				R.string.loading, true);
		if (chooseIdList == null) {
			chooseIdList = new ArrayList<String>();
		}
	}

	/**
	 * 设置点击监听
	 */
	public void setOnclick() {
		check.setOnClickListener(this);
		bt_one.setOnClickListener(this);
		bt_two.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	public void initAdapter() {
		if (adapter == null) {
			adapter = new GoodsRightAdapter(getActivity(), list,
					R.layout.item_goods_list);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
		// Registered on every call so that item taps in the adapter reach chooseGoods.
		adapter.setListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_check:
				isCheck = isCheck ? false : true;
				check.setSelected(isCheck);
				if (isCheck) {
					allChoose();
				} else {
					allCancel();
				}
				break;

			case R.id.bt_one:
				// With nothing selected no token is requested, so no action request is sent.
				if (chooseIdList.size() == 0) {
					WidgetTools.WT_Toast.showToast(getActivity(),
							"请选择推荐商品", 500);
				} else {
					net_tag = 2;
					type = "rec";

					Token.getInstance()
							.getToten(getActivity(), this, R.string.str_load,
									true);
				}

				break;

			case R.id.bt_two:
				if (chooseIdList.size() == 0) {
					WidgetTools.WT_Toast.showToast(getActivity(),
							"请选择上架商品", 500);
				} else {
					net_tag = 3;
					type = "onsale";
					Token.getInstance()
							.getToten(getActivity(), this, R.string.str_load,
									true);
				}
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tools.T_Intent.startActivity(getActivity(), ManageGoodsDetailsActivity.class,
				null);

	}

	@Override
	public void chooseGoods(String id) {
		// Toggles membership, so an id is never stored twice.
		if (chooseIdList.contains(id)) {
			chooseIdList.remove(id);
		} else {
			chooseIdList.add(id);
		}
		adapter.setChooseIdList(chooseIdList);
		// A single change that leaves fewer chosen ids than list items turns the select-all mark
		// off, e.g. 10 items with 9 chosen; choosing every item one by one does not turn it back
		// on.
		if ((list != null) && (list.size() > chooseIdList.size())) {
			isCheck = false;
			check.setSelected(isCheck);
		}

	}

	/**
	 * 全选
	 */
	private void allChoose() {
		// Clearing first avoids duplicate ids; with an empty or null list the selection stays
		// empty and the adapter is not touched.
		chooseIdList.clear();
		if ((list == null) || (list.size() <= 0)) {
			return;
		}
		for (GoodsInfoBean info : list) {
			chooseIdList.add(info.id);
		}
		adapter.setChooseIdList(chooseIdList);
		initAdapter();
	}

	/**
	 * 清除
	 */
	private void allCancel() {
		chooseIdList.clear();
		if (adapter != null) adapter.setChooseIdList(chooseIdList);
		initAdapter();
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// device_code is the DES encoding of the token, a fixed 16-character string and the
			// application code; if encoding throws, the field keeps its previous value, which is
			// null on first use.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (net_tag) {
			case 1:
				goodsList();
				break;

			case 2:
				goodsType();
				break;

			case 3:
				goodsType();
				break;
			default:
				break;
		}
	}

	/**
	 * 商品列表
	 */
	private void goodsList() {
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		// Overwrites the shared type field; the action buttons set it again before their own token
		// request.
		type = "outsale";
		AbRequestParams abRequestParams = new AbRequestParams();
		// Stored in a field so that genAppSign signs exactly the timestamp that is sent.
		timestamp = String.valueOf(DateUtil.timestamp());
		abRequestParams.put("device_code", device_code);
		abRequestParams.put("timestamp", timestamp);
		abRequestParams.put("k", k);
		abRequestParams.put("p", String.valueOf(p));
		abRequestParams.put("pagesize", pagesize);
		abRequestParams.put("type", type);
		abRequestParams.put("rec_type", rec_type);
		// Must run after every field it reads (device_code, k, p, pagesize, rec_type, timestamp,
		// type) has its final value.
		abRequestParams.put("sign", genAppSign());


		if (MyProgressDialog.getNet() == 3) {
			request.httpPostThree(
					"https://api.shop.example/goods/get_list",
					abRequestParams, false, GoodsListResponse.class, 1,
					true, R.string.loading, getActivity());
		} else {
			MyProgressDialog.setNet(1);
			request.httpPost(
					"https://api.shop.example/goods/get_list",
					abRequestParams, false, GoodsListResponse.class, 1,
					true, R.string.loading, getActivity());
		}

	}

	/**
	 * 生成sign
	 */
	private String genAppSign() {
		// The sign is the MD5 of the values concatenated in this fixed order followed by Sign_Key.
		// For page 2 the text "2" is appended after k, and any change of order or fields changes
		// the digest.
		StringBuilder sb = new StringBuilder();
		sb.append(device_code);
		sb.append(k);
		sb.append(String.valueOf(p));
		sb.append(pagesize);
		sb.append(rec_type);
		sb.append(timestamp);
		sb.append(type);
		sb.append(ConstantApiUrl.Sign_Key);
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		return appSign;
	}

	/**
	 * 提交所选商品的操作（推荐 / 上架）
	 */
	private void goodsType() {
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		AbRequestParams abRequestParams = new AbRequestParams();
		timestamp = String.valueOf(DateUtil.timestamp());
		// Joins the selected ids with commas and trims the trailing one, e.g. ["5","8"] gives
		// "5,8,", which becomes "5,8".
		ids = "";
		for (String id : chooseIdList) {
			ids += id + ",";
		}
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
		}

		abRequestParams.put("device_code", device_code);
		abRequestParams.put("timestamp", timestamp);
		abRequestParams.put("type", type);
		abRequestParams.put("ids", ids);
		// Signed over the same ids string and timestamp that are sent; the field order is
		// device_code, ids, timestamp, type, key.
		abRequestParams.put("sign", genTypeSign());

		MyProgressDialog.setNet(1);
		// Tag 2 routes the reply to the action branch of success.
		request.httpPost("https://api.shop.example/goods/goods_done",
				abRequestParams, false, BaseResponse.class, 2,
				true, R.string.str_load, getActivity());
	}

	private String genTypeSign() {
		StringBuilder sb = new StringBuilder();
		sb.append(device_code);
		sb.append(ids);
		sb.append(timestamp);
		sb.append(type);
		sb.append(ConstantApiUrl.Sign_Key);
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		goneView();
		// A failed load-more (flag 1 while not refreshing) steps p back, e.g. 3 to 2, so the next
		// pull asks for the same page again.
		if (!isRefresh && flag == 1) { p--; }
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
		if (!isRefresh && flag == 1) { p--; }
		WidgetTools.WT_Toast.showToast(getActivity(), response.info,
				500);
	}

	@Override
	public void netExc(int flag) {
		goneView();
		if (!isRefresh && flag == 1) { p--; }
		WidgetTools.WT_Toast.showToast(getActivity(),
				getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		goneView();
		// The clear runs before the tag check, so a successful action (tag 2) during a refresh
		// also empties the list, and onHeaderRefresh then refills it.
		if (list == null) {
			list = new ArrayList<GoodsInfoBean>();
		}
		if (isRefresh) {
			list.clear();
		}
		switch (tag) {
			case 1:
				GoodsListResponse goodsListResponse = (GoodsListResponse) baseResponse;
				if ((goodsListResponse.data != null)
						&& (goodsListResponse.data.list != null)
						&& (goodsListResponse.data.list.length > 0)) {
					// data.count is parsed as an int; a non-numeric value throws
					// NumberFormatException.
					listener.setGoodsNum(
							Integer.parseInt(goodsListResponse.data.count), 3);
					list.addAll(Arrays.asList(goodsListResponse.data.list));
					// A short page (e.g. 7 of 10) marks the last page so that later footer pulls
					// stop requesting.
					if (goodsListResponse.data.list.length != 10) {
						isLoad = false;
					}
				} else {
					isLoad = false;
					// The no-data view appears only when nothing has been collected, so an empty
					// later page keeps the earlier rows.
					if (list.size() <= 0) {
						listener.setGoodsNum(0, 3);
						noData(tag);
					}
				}
				initAdapter();
				break;
			case 2:
				// net_tag still holds the action chosen in onClick, which selects the toast text.
				if (net_tag == 2) {
					WidgetTools.WT_Toast.showToast(getActivity(),
							"商品推荐成功", 500);
				} else if (net_tag == 3) {
					WidgetTools.WT_Toast.showToast(getActivity(),
							"商品上架成功", 500);
				}
				// Reloads from page 1 and clears the selection, since the acted-on goods may no
				// longer be listed.
				onHeaderRefresh(null);
				break;
		}
	}

	private void goneView() {
		// Every callback calls this first, so the pull indicators stop and the empty text hides
		// before any new state is shown.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		noDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		MyProgressDialog.setNet(1);
		// When no more pages exist, a toast is shown if rows exist, and otherwise the no-data view
		// is shown without a request.
		if (isLoad) {
			p++;
			isRefresh = false;
			goodsList();
		} else {
			if (list.size() > 0) {
				Toast.makeText(getActivity(),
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
		MyProgressDialog.setNet(1);
		// Resets paging and sets net_tag to 1 before the request; clearing the selection and the
		// select-all mark comes after goodsList is called.
		net_tag = 1;
		p = 1;
		isRefresh = true;
		isLoad = true;
		goodsList();
		chooseIdList.clear();
		if (adapter != null) adapter.setChooseIdList(chooseIdList);
		isCheck = false;
		check.setSelected(isCheck);
	}

	/**
	 * Drops the adapter, list and selection; a fragment that shows its view again rebuilds them
	 * through initAdapter and initData.
	 */
	public void recy() {
		if (adapter != null) {
			adapter = null;
		}
		if (list != null) {
			list.clear();
			list = null;
		}

		if (chooseIdList != null) {
			chooseIdList.clear();
			chooseIdList = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recy();
	}

}
