/*
 * Shows a paged, selectable list of goods that are on sale, and lets the user recommend them or
 * take them off sale. Each network action first asks Token for a token, and tokenSuccess then
 * picks the request by the shared net_tag value. The list request and the status-change request
 * each send a timestamp and an MD5 sign built from the same fields they post. NetRequest reports
 * back through the DataCallback methods with tag 1 for list pages and tag 2 for status changes.
 * The list, the selected ids and the paging flags are shared by these callbacks and by the
 * pull-to-refresh handlers.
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
import com.bm.zxjy.adapter.manage.GoodsLeftAdapter;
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
import com.bm.zxjy.ui.activity.manage.ManageGoodsRecommendActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class GoodsLeftFragment extends Fragment implements View.OnClickListener,
AdapterView.OnItemClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,
GetTokenSuccessListener, DataCallback, ChooseGoodsListener {

	/**
	 * Called without a null check in onCreateView, so it must be set before the view is created.
	 */
	private GoodsNumListener listener;
	public GoodsNumListener getListener() {
		return listener;
	}
	public void setListener(GoodsNumListener listener) {
		this.listener = listener;
	}
	private ListView listView;
	private GoodsLeftAdapter adapter;
	private Button bt_one, bt_two;

	/**
	 * Whether the select-all box is ticked; chooseGoods and onHeaderRefresh clear it.
	 */
	private boolean isCheck = false;
	private TextView check, noDataLayout;
	private BMApplication application;
	private String device_code;
	private AbPullToRefreshView mAbPullToRefreshView;
	private String timestamp;
	/**
	 * Page number to request, starting at 1; failure callbacks step it back after a failed footer
	 * load.
	 */
	private int p = 1;
	/**
	 * isLoad is false once a short or empty page shows there is nothing more to load; isRefresh
	 * decides whether the next list success replaces the list or appends to it.
	 */
	private boolean isLoad = true, isRefresh = true;
	/**
	 * k is an empty search key, but it is still posted and folded into the list sign.
	 */
	private String pagesize = String.valueOf(10),
		rec_type="all",k ="";
	private NetRequest request;
	/**
	 * Chooses the request tokenSuccess sends: 1 loads the list, 2 recommends and 3 takes goods off
	 * sale.
	 */
	private int net_tag = -1;
	private String type;
	/**
	 * Ids of the goods currently ticked; it is shared with the adapter so the rows can show their
	 * state.
	 */
	private ArrayList<String> chooseIdList;
	private ArrayList<GoodsInfoBean> list;
	/**
	 * Comma-joined selected ids, kept in a field so genTypeSign signs the same value that is
	 * posted.
	 */
	private String ids;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (BMApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_goods_left, container,
				false);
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
		// Resets the count shown by the host to zero before the first page arrives.
		listener.setGoodsNum(0, 1);
		initData();
		return view;
	}

	public void initData() {
		bt_one.setText("推荐");
		bt_two.setText("下架");
		// Setting the tag before the token request makes tokenSuccess load the first page.
		net_tag = 1;
		MyProgressDialog.setNet(3);
		Token.getInstance().getToten(getActivity(), this,
				R.string.loading, true);
		
		if(chooseIdList==null){
			chooseIdList= new ArrayList<String>();
		}
	}

	public void setOnclick() {
		check.setOnClickListener(this);
		bt_one.setOnClickListener(this);
		bt_two.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	public void initAdapter() {
		// Builds the adapter once and then only refreshes its data, so the ListView keeps one
		// adapter; this fragment is registered again as its ChooseGoodsListener each time.
		if(adapter==null){
			adapter = new GoodsLeftAdapter(getActivity(), list,
					R.layout.item_goods_list);
			listView.setAdapter(adapter);
		}else{
			adapter.refresh(list);
		}
		adapter.setListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_one:
			// Both actions stop with a prompt when nothing is selected.
			if(chooseIdList.size()==0){
				WidgetTools.WT_Toast.showToast(getActivity(), "请选择推荐商品", 500);// "请选择推荐商品"
				break;
			}
			net_tag =2;
			type = "rec";
			Tools.T_Intent.startActivity(getActivity(), ManageGoodsRecommendActivity.class, null);
			break;
		case R.id.bt_two:
			if(chooseIdList.size()==0){
				WidgetTools.WT_Toast.showToast(getActivity(), "请选择下架商品", 500);// "请选择下架商品"
				break;
			}
			net_tag =3;
			type = "outsale";
			// Off-sale goes through the token step; net_tag 3 makes tokenSuccess call goodsType
			// with type "outsale".
			Token.getInstance().getToten(getActivity(), this,
					R.string.str_load, true);
			break;
		case R.id.tv_check:
			// Toggling the box either selects every loaded item or clears the selection.
			isCheck = !isCheck;
			check.setSelected(isCheck);
			if(isCheck){
				allChoose();
			}else{
				allCancel();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tools.T_Intent.startActivity(getActivity(), ManageGoodsDetailsActivity.class, null);
	}

	@Override
	public void chooseGoods(String id) {
		if(chooseIdList.contains(id)){
			chooseIdList.remove(id);
		}else{
			chooseIdList.add(id);
		}
		adapter.setChooseIdList(chooseIdList);
		if(list!=null&&(list.size()>chooseIdList.size())){
			isCheck=false;
			check.setSelected(false);
		}
	}
	private void allChoose() {
		// Rebuilds the selection from the loaded list; with no list loaded, it is left empty.
		chooseIdList.clear();
		if(list == null){
			return;
		}
		for(GoodsInfoBean goods :list){
			chooseIdList.add(goods.id);
		}
		adapter.setChooseIdList(chooseIdList);
		initAdapter();
	}
	
	private void allCancel() {
		chooseIdList.clear();
		if (adapter != null) adapter.setChooseIdList(chooseIdList);
		initAdapter();
		
	}

	@Override
	public void tokenSuccess(String token) {
		// device_code is the DES encoding of the token, a fixed string and the application code;
		// if encoding throws, the earlier value stays in place.
		try {
			device_code = DES.encode(ConstantApiUrl.DES_Key,
					token + "1234567812345678" + application.getCode().code);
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
	
	private void goodsList() {
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		// Always lists on-sale goods, overwriting any type set by the action buttons.
		type="onsale";
		AbRequestParams params = new AbRequestParams();
		// The timestamp is stored in a field first, because genAppSign reads it and must match the
		// posted value.
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("k",k);
		params.put("p", String.valueOf(p));
		params.put("pagesize",pagesize);
		params.put("type",type);
		params.put("rec_type",rec_type);
		params.put("sign", genAppSign());
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.shop.example/goods/get_list", params, false,
				GoodsListResponse.class, 1, true, R.string.loading,
				getActivity());

	}
	
	private String genAppSign() {
		// The concatenation order is fixed: device_code, k, p, pagesize, rec_type, timestamp,
		// type, then the key. For page 2 it reads device_code + "" + "2" + "10" + "all" +
		// timestamp + "onsale" + key.
		String appSign = MD5.getMessageDigest((device_code + k + String.valueOf(p)
				+ pagesize + rec_type + timestamp + type+ ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	private void goodsType() {
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		AbRequestParams params = new AbRequestParams();
		timestamp = String.valueOf(DateUtil.timestamp());
		ids = "";
		// For selections "5" and "9" the loop gives "5,9,", and the trim below leaves "5,9"; an
		// empty selection stays "".
		for(String id :chooseIdList){
			ids+=id+",";
		}
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length()-1);
		}
		
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("type", type);
		params.put("ids", ids);
		params.put("sign", genTypeSign());
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.shop.example/goods/goods_done", params, false,
				BaseResponse.class, 2, true, R.string.str_load,
				getActivity());

	}
	
	private String genTypeSign() {
		String appSign = MD5.getMessageDigest((device_code + ids
				+ timestamp + type+ ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		goneView();
		// Undoes the page increment from a failed footer load of the list, so the next pull asks
		// for the same page again.
		if (!isRefresh && flag == 1) { p--; }
		WidgetTools.WT_Toast.showToast(getActivity(),
				getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {
		goneView();
		// Called after goneView, so the empty view stays visible.
		noDataLayout.setText(R.string.net_no_data);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void faild(int flag, BaseResponse response) {
		goneView();
		if (!isRefresh && flag == 1) { p--; }
		WidgetTools.WT_Toast.showToast(getActivity(), response.info, 500);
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
		if (list == null) {
			list = new ArrayList<GoodsInfoBean>();
		}
		// A refresh replaces the items; a footer load appends to them.
		if (isRefresh) {
			list.clear();
		}
		switch (tag) {
		case 1:
			GoodsListResponse response = (GoodsListResponse) baseResponse;
			if (response.data != null) {
				if (response.data.list != null && response.data.list.length > 0) {
					listener.setGoodsNum(Integer.parseInt(response.data.count), 1);
					list.addAll(Arrays.asList(response.data.list));
					// A page shorter than the page size of 10 is taken as the last page.
					if (response.data.list.length != 10) {
						isLoad = false;
					}
				} else {
					isLoad = false;
					if (list.size() <= 0) {
						listener.setGoodsNum(0, 1);
						noData(tag);
					}
				}
			} else {
				isLoad = false;
				if (list.size() <= 0) {
					noData(tag);
				}
			}
			initAdapter();
			break;
		case 2:
			if(net_tag==2){
				WidgetTools.WT_Toast.showToast(getActivity(), "商品推荐成功", 500);
			}else if(net_tag==3){
				WidgetTools.WT_Toast.showToast(getActivity(), "商品下架成功", 500);
			}
			// After a status change, the first page is reloaded and the selection is cleared.
			onHeaderRefresh(null);
			break;
			
		default:
			break;
		}

	}
	private void goneView() {
		// Every callback runs this first, so both pull animations stop and the empty view hides
		// whatever the outcome.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		noDataLayout.setVisibility(View.GONE);
	}

	// 底拉加载
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		MyProgressDialog.setNet(1);
		if (isLoad) {
			// Advances the page, and clearing isRefresh makes success append the new items.
			p++;
			isRefresh = false;
			goodsList();
		} else {
			// With no more pages, a non-empty list gets an end-of-list toast; otherwise the empty
			// view is shown.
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

	// 下拉刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		MyProgressDialog.setNet(1);
		net_tag=1;
		// Resets paging to the first page and allows further footer loads. The view argument is
		// unused, so success can call this with null.
		p = 1;
		isRefresh = true;
		isLoad = true;
		goodsList();
		chooseIdList.clear();
		if (adapter != null) adapter.setChooseIdList(chooseIdList);
		isCheck = false;
		check.setSelected(false);
	}
	
	public void recy() {
		// Drops the adapter, list and selection when the fragment is destroyed.
		if (adapter != null) {
			adapter = null;
		}
		if (list != null) {
			list.clear();
			list = null;
		}
		if(chooseIdList!=null){
			chooseIdList.clear();
			chooseIdList=null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		recy();
	}
	

}
