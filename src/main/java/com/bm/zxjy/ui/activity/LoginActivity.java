/*
 * Login screen. A tap on login reads the two fields, then asks the Token singleton for a token.
 * The token comes back in tokenSuccess, which DES-encodes it into device_code and calls
 * requestLogin. requestLogin posts the credentials with a timestamp and an MD5 sign under tag 1.
 * success then decodes the returned code, stores it in the application and opens MainActivity.
 * account, password, device_code and timestamp are fields because they are set at different steps
 * of this chain and read together when the request is signed.
 */
package com.bm.zxjy.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.LoginCodeBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.LoginResponse;
import com.bm.zxjy.ui.base.BaseNoTitleActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseNoTitleActivity implements View.OnClickListener,GetTokenSuccessListener,DataCallback{

	/**
	 * Set on each login tap; read later, after the token callback, by requestLogin and genAppSign.
	 */
	private String account;

	private String password;

	/**
	 * Renewed on every request, so each sign covers the exact timestamp that is sent.
	 */
	private String timestamp;

	/**
	 * Keeps its previous value, null at first, if encoding throws.
	 */
	private String device_code;

	private EditText et_username; // 用户
	private EditText et_password;// 密码
	private Button bt_login;// 登陆
	private TextView tv_forget_password;// 忘记密码
	private TextView tv_register;// 账号注册
	private BMApplication application;
	/**
	 * Created on the first login request and reused for later attempts.
	 */
	private NetRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addChildView(R.layout.activity_login);
		// Kept so that success can store the login code and a reference to this activity.
		application = (BMApplication) getApplication();
	}

	@Override
	public void initView() {

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_register = (TextView) findViewById(R.id.tv_register);

		setClick();
		// Runs after the views are found, because initData writes into them.
		initData();
	}

	@Override
	public void initData() {
		tv_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//为TextView的字体增加下划线
		
		et_username.setText("demo_user");
		et_password.setText("YOUR_PASSWORD");
	}

	@Override
	public void setClick() {
		bt_login.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}
	
	@Override
	public void initAdapter() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_login: // 登陆
			account = et_username.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// The check runs after trim, so input made only of spaces also shows the hint.
			if (account.equals("") || password.equals("")) {
				WidgetTools.WT_Toast.showToast(this, getString(R.string.login_hint), 500);
			} else {
				// No request is posted here; login goes on in tokenSuccess, which this activity
				// gets as the token listener.
				Token.getInstance().getToten(this, this, R.string.login_load, true);
			}
			break;

		case R.id.tv_forget_password: // 忘记密码
			Tools.T_Intent.startActivity(this, TabFindPasswordActivity.class, null);
			break;

		case R.id.tv_register: // 注册
			Tools.T_Intent.startActivity(this, RegisterActivity.class, null);
			break;

		default:
			break;
		}
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// The token is encoded with a fixed suffix appended before it is sent as device_code.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token+"1234567812345678");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even when encoding failed, so the request then carries the old device_code.
		requestLogin();
	}
	
	/**
	 * 请求登录
	 */
	private void requestLogin() {
		if(request==null){
			request=new NetRequest(this, this);
		}
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("account", account);
		params.put("password", password);
		// This must stay after the fields above are set, because genAppSign reads the same fields.
		params.put("sign", genAppSign());

		MyProgressDialog.setNet(1);
		// Tag 1 sends the reply to the case 1 branch in success.
		request.httpPost("https://api.service.example/user/login", params, false, LoginResponse.class, 1, true, R.string.login_load, this);
	}
	
	/**
	 * 生成登录签名
	 * 
	 * @return
	 */
	private String genAppSign() {
		// The digest covers account, device_code, password, timestamp and the key, joined in that
		// order. For account "a", device "D", password "p" and timestamp "100", it hashes "aDp100"
		// followed by the key. Changing the order changes the sign.
		StringBuilder sb = new StringBuilder();
		sb.append(account);
		sb.append(device_code);
		sb.append(password);
		sb.append(timestamp);
		sb.append(ConstantApiUrl.Sign_Key);
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		return appSign;
		
		
	}

	@Override
	public void noNet(int flag) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {
		
	}

	@Override
	public void faild(int flag, BaseResponse response) {
		// Shows the failure message that the server puts in info.
		WidgetTools.WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}
	
	/**
	 * 请求成功
	 * @param baseResponse
	 * @param tag
	 */
	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		case 1:
			LoginResponse response = (LoginResponse) baseResponse;
			// A reply with no data or no code gets the same toast as a failed connection.
			if (response.data == null || response.data.code == null) {
				WidgetTools.WT_Toast.showToast(LoginActivity.this, getString(R.string.network_not_connected), 500);
			} else {
				LoginCodeBean bean = response.data;
				// The code is replaced in place by its decoded value, so the application stores
				// the plain form.
				bean.code = DES.decodeValue(ConstantApiUrl.DES_Key, bean.code);
				application.setCode(bean);
				WidgetTools.WT_Toast.showToast(LoginActivity.this, "登录成功", 500);
				Tools.T_Intent.startActivity(this, MainActivity.class, null);
				application.loginActivity=LoginActivity.this;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
