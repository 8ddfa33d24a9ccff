/*
 * Loads the VIP price options once a token arrives and shows them in a grid. It also tracks the
 * tapped option and which one of three payment text views is selected. onCreateView wires the
 * listeners and asks Token for a token. tokenSuccess builds device_code, timestamp and sign and
 * posts the price request, whose response arrives in success with tag 1. A grid tap tells the
 * adapter which position is current and refreshes it so the highlight moves.
 */
package com.bm.zxjy.ui.fragment.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.my.MyVipPriceAdapter;
import com.bm.zxjy.bean.VipPriceBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.my.VipPriceResponse;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyGridView;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 会员价格及支付方式选择（左侧）的Fragment                                      <br>
 * 类描述:VoucherCenterLeftFragment        <br>
 */
public class VoucherCenterLeftFragment extends Fragment implements
		GetTokenSuccessListener, View.OnClickListener, AdapterView.OnItemClickListener,
		DataCallback {

	private MyGridView gridView;

	private TextView tv_zfb;

	private TextView tv_wx;

	private TextView tv_bd;

	private MyVipPriceAdapter adapter;

	private ArrayList<VipPriceBean> list;

	private NetRequest request;

	// 设备码
	private String device_code;

	private String timestamp;

	// 当前选择的会员价格服务
	private VipPriceBean vipPriceBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_voucher_center_left,
				container, false);
		gridView = (MyGridView) view.findViewById(R.id.GridView);
		tv_zfb = (TextView) view.findViewById(R.id.tv_zfb);
		tv_wx = (TextView) view.findViewById(R.id.tv_wx);
		tv_bd = (TextView) view.findViewById(R.id.tv_bd);
		setOnclick();
		initData();
		return view;
	}

	public void initData() {
		Token.getInstance().getToten(getActivity(), this, R.string.loading, true);
	}

	public void setOnclick() {
		gridView.setOnItemClickListener(this);
		tv_zfb.setOnClickListener(this);
		tv_wx.setOnClickListener(this);
		tv_bd.setOnClickListener(this);
	}

	/**
	 * Selecting one payment text view clears the other two, so at most one is selected. None is
	 * selected until the first tap.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zfb:
			tv_zfb.setSelected(true);
			tv_wx.setSelected(false);
			tv_bd.setSelected(false);
			break;

		case R.id.tv_wx:
			tv_wx.setSelected(true);
			tv_zfb.setSelected(false);
			tv_bd.setSelected(false);
			break;
		case R.id.tv_bd:
			tv_bd.setSelected(true);
			tv_zfb.setSelected(false);
			tv_wx.setSelected(false);
			break;
		}
	}

	public void initAdapter() {
		if (adapter == null) {
			adapter = new MyVipPriceAdapter(getActivity(), list,
					R.layout.item_voucher);
			gridView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter gets the position before the refresh so it redraws the highlight. Grid items
		// exist only after success has created the adapter.
		adapter.setCurrentPosition(position);
		vipPriceBean = (VipPriceBean) parent.getItemAtPosition(position);
		initAdapter();
	}

	@Override
	public void noNet(int flag) {
		WidgetTools.WT_Toast.showToast(getActivity(),
				getString(R.string.net_no), 500);
	}

	/**
	 * Left empty, so an empty price response leaves the grid empty and shows no message.
	 */
	@Override
	public void noData(int flag) {
	}

	@Override
	public void faild(int flag, BaseResponse response) {
		WidgetTools.WT_Toast.showToast(getActivity(), response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(getActivity(),
				getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		case 1:
			// Rows are appended without clearing, so each successful response adds to what is
			// already shown.
			if (list == null) {
				list = new ArrayList<VipPriceBean>();
			}
			VipPriceResponse response = (VipPriceResponse) baseResponse;
			if (response.data != null && response.data.length > 0) {
				list.addAll(Arrays.asList(response.data));
					
			} else {
				noData(tag);
			}
			initAdapter();
			break;
		}
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// device_code is the token plus a fixed 16-character string, DES-encoded. Unlike in
			// the order list, no application code is added. If encoding throws, device_code stays
			// null and the request is still sent.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("sign", genAppSign());
		// Sets network mode 1, as the order list does before its httpPost calls.
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.service.example/pay/get_vip_price", params, false,
				VipPriceResponse.class, 1, true, R.string.loading,
				getActivity());
	}

	/**
	 * 生成sign
	 */
	private String genAppSign() {
		// The sign is device_code, then timestamp, then Sign_Key, MD5-hashed. timestamp is read
		// from the field so it matches the value sent.
		String sign = device_code + timestamp + ConstantApiUrl.Sign_Key;
		String appsign = MD5.getMessageDigest(sign.getBytes());
		return appsign;
	}
}
