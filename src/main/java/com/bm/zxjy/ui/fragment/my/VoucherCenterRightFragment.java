/*
 * Shows three payment-method text views and keeps at most one of them selected. It sends no
 * requests and holds no state besides the views' selected flags.
 */
package com.bm.zxjy.ui.fragment.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.zxjy.R;

/**
 * 支付方式选择（右侧）的Fragment                                              <br>
 * 类描述:VoucherCenterRightFragment        <br>
 */
public class VoucherCenterRightFragment extends Fragment implements
		View.OnClickListener {

	private TextView tv_zfb;

	private TextView tv_wx;

	private TextView tv_bd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_voucher_center_right,
				container, false);
		tv_zfb = (TextView) view.findViewById(R.id.tv_zfb);
		tv_wx = (TextView) view.findViewById(R.id.tv_wx);
		tv_bd = (TextView) view.findViewById(R.id.tv_bd);
		setOnclick();
		initData();
		return view;
	}

	public void initData() {

	}

	public void setOnclick() {
		tv_zfb.setOnClickListener(this);
		tv_wx.setOnClickListener(this);
		tv_bd.setOnClickListener(this);
	}

	/**
	 * Tapping one option marks it selected and clears the other two. Until the first tap, none is
	 * selected.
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
}
