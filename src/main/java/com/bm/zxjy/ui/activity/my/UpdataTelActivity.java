/*
 * Lets the user replace the stored phone number in two server steps: first a verification code is
 * requested for the current number, then the new number is submitted together with that code. Each
 * click sets net_tag and asks Token for a token, and tokenSuccess reads net_tag to decide which
 * request to build, so the order is always click, token, request. Both requests carry a
 * DES-encoded device_code, a timestamp and an MD5 sign built from the same field values. Replies
 * come back through success with tag 1 or 2, and tag 2 writes the new number into the shared user
 * bean and closes the screen.
 */
package com.bm.zxjy.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.UserBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.MyCountDownTimer;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

public class UpdataTelActivity extends BaseFragmentActivity implements
		View.OnClickListener, DataCallback, GetTokenSuccessListener {
	private TextView tv_old_tel, tv_tel_code, tv_send_code;
	private EditText et_tel, et_code;
	private Button bt;

	/**
	 * Request state shared by onClick, tokenSuccess, the sign builders and success; mobile and
	 * verify are captured on submit and reused in the sign and in the user bean update.
	 */
	private String timestamp, device_code, mobile, verify;
	private BMApplication application;
	private NetRequest request;
	/**
	 * Remembers which action started the pending token request: 1 sends a code, 2 submits the
	 * change.
	 */
	private int net_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_updata_tel);
	}

	@Override
	public void initView() {
		tv_old_tel = (TextView) findViewById(R.id.tv_old_tel);
		tv_tel_code = (TextView) findViewById(R.id.tv_tel_code);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);

		et_tel = (EditText) findViewById(R.id.et_tel);
		et_code = (EditText) findViewById(R.id.et_code);

		bt = (Button) findViewById(R.id.bt);

		// Listeners and data are set only after every view is looked up, because initData writes
		// to tv_old_tel.
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.updata_tel_title);
		// Shows the stored number; verify sends the code request to this same number, not to the
		// one typed in et_tel.
		tv_old_tel.setText(application.getUserBean().tel);
	}

	@Override
	public void setClick() {
		tv_send_code.setOnClickListener(this);
		bt.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_code:
			net_tag = 1;
			Token.getInstance().getToten(this, this, R.string.str_register_send,
					true);
			break;
		case R.id.bt:
			// Both inputs are trimmed, so input made only of spaces counts as empty and stops at
			// the matching prompt without any request.
			verify = et_code.getText().toString().trim();
			mobile = et_tel.getText().toString().trim();
			if (mobile.equals("")) {
				WidgetTools.WT_Toast.showToast(UpdataTelActivity.this, "请输入新手机号", 500);
				break;
			} else if (verify.equals("")) {
				WidgetTools.WT_Toast.showToast(UpdataTelActivity.this, "请输入验证码", 500);
				break;
			} else {
				net_tag = 2;
				Token.getInstance().getToten(this, this, R.string.str_load,
						true);
			}
		}
	}

	@Override
	public void tokenSuccess(String token) {
		try {

			switch (net_tag) {
			case 1:
				// For a code request the encoded text is the token plus a fixed suffix; for the
				// change request the application's code is appended as well.
				device_code = DES.encode(ConstantApiUrl.DES_Key, token
						+ "1234567812345678");
				verify();
				break;
			case 2:
				device_code = DES.encode(ConstantApiUrl.DES_Key, token
						+ "1234567812345678" + application.getCode().code);
				upTel();
				break;
			}
		} catch (Exception e) {
			// An encoding failure is only printed, and neither verify nor upTel runs for this
			// token.
			e.printStackTrace();
		}

	}

	private void verify() {
		if (request == null) {
			request = new NetRequest(this, this);
		}

		// Stored in a field because genAppSign reads it, so it must be set before the sign is put.
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("mobile", application.getUserBean().tel);
		params.put("sign", genAppSign());

		// The post below uses tag 1, which success uses to start the resend countdown.
		MyProgressDialog.setNet(1);
		// 发送请求
		request.httpPost("https://api.service.example/user/get_mobile_verify", params, false,
				BaseResponse.class, 1, true, R.string.str_register_send, this);
	}

	private String genAppSign() {
		// Concatenates device_code, the current tel, timestamp and Sign_Key in that order and
		// hashes the result with MD5; any change in order changes the digest.
		String appSign = MD5.getMessageDigest((device_code
				+ application.getUserBean().tel + timestamp + ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	private void upTel() {
		if (request == null) {
			request = new NetRequest(this, this);
		}
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("mobile", mobile);
		params.put("verify", verify);
		params.put("sign", genTelSign());

		MyProgressDialog.setNet(1);
		// 发送请求
		request.httpPost("https://api.service.example/user/mobile_done", params, false,
				BaseResponse.class, 2, true, R.string.str_load, this);
	}

	private String genTelSign() {
		// Covers every submitted field except sign, in the order device_code, new mobile,
		// timestamp, verify code, then Sign_Key.
		String appSign = MD5.getMessageDigest((device_code + mobile + timestamp
				+ verify + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		WidgetTools.WT_Toast.showToast(UpdataTelActivity.this, getString(R.string.net_no),
				500);
	}

	@Override
	public void noData(int flag) {

	}

	@Override
	public void faild(int flag, BaseResponse response) {
		// Shows the server's own info text from the failed response.
		WidgetTools.WT_Toast.showToast(UpdataTelActivity.this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(UpdataTelActivity.this,
				getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		case 1:
			WidgetTools.WT_Toast.showToast(UpdataTelActivity.this, "验证码发送成功", 500);
			// Counts down 60000 ms in 1000 ms steps on the send-code label, that is 60 ticks.
			new MyCountDownTimer(tv_send_code, 60000, 1000, this).start();
			break;
		case 2:
			WidgetTools.WT_Toast.showToast(UpdataTelActivity.this, "手机号修改成功", 500);
			// The shared user bean gets the new number and is saved back through setUser before
			// the screen closes.
			UserBean bean = application.getUserBean();
			bean.tel = mobile;
			application.setUser(bean);
			finish();
			break;
		}
	}
}
