/*
 * Changes the user's password after local checks and a signed post. A click reads and trims the
 * three fields and stops at the first failing check: empty old password, empty new one, empty
 * repeat, or new and repeat differing. Only when every check passes does it ask for a token.
 * tokenSuccess builds device_code, request() posts the old, new and repeated passwords with a
 * timestamp and sign, and success shows a message and closes the screen.
 */
package com.bm.zxjy.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

/**
 * @Description: 个人中心 - 修改密码
 * 
 */
public class UpdataPasswordActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback, GetTokenSuccessListener {

	private BMApplication application;
	private EditText et_oldPassword;
	private EditText et_newPassword;
	private EditText et_new2Password;
	private Button bt;

	private NetRequest request;
	private String device_code;
	private String timestamp;
	
	/**
	 * These three fields are filled at click time and read later by both request() and genAppSign,
	 * so they must not change between the two.
	 */
	private String oldpwd;
	private String password;//新密码
	private String repwd;//重新输入的新密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_updata_password);
	}

	@Override
	public void initView() {
		et_oldPassword = (EditText) findViewById(R.id.et_old_password);
		et_newPassword = (EditText) findViewById(R.id.et_new_password);
		et_new2Password = (EditText) findViewById(R.id.et_new_tow_password);
		bt=(Button)findViewById(R.id.bt);
	
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.updata_password_title);
	}

	@Override
	public void setClick() {
		bt.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt:
			// Trimmed, so leading or trailing spaces never reach the server and a field of only
			// spaces counts as empty.
			oldpwd=et_oldPassword.getText().toString().trim();
			password=et_newPassword.getText().toString().trim();
			repwd=et_new2Password.getText().toString().trim();
			if(oldpwd.equals("")){
				WidgetTools.WT_Toast.showToast(this, "请输入旧密码", 500);
			}else if(password.equals("")){
				WidgetTools.WT_Toast.showToast(this, "请输入新密码", 500);
			}else if(repwd.equals("")){
				WidgetTools.WT_Toast.showToast(this, "请再次输入新密码", 500);
			}else if(!password.equals(repwd)){
				WidgetTools.WT_Toast.showToast(this, "两次密码输入不一致", 500);
			}else{
				// The post happens later, in tokenSuccess, once Token hands a token back to this
				// listener.
				Token.getInstance().getToten(this, this, R.string.str_load, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// If DES encoding throws, the error is only logged and request() runs with the
			// previous device_code, which is null on a first attempt.
			device_code = DES.encode(ConstantApiUrl.DES_Key,token+"1234567812345678"+application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		request();
	}

	/**
	 * 请求网络
	 */
	private void request() {
		if (request == null) {
			request = new NetRequest(this, this);
		}

		// 请求时间戳
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams mParams = new AbRequestParams();
		mParams.put("device_code", device_code);// 设备号
		mParams.put("timestamp", timestamp);// 请求时间戳
		// Both new-password values are sent even though onClick has already checked that they are
		// equal.
		mParams.put("oldpwd", oldpwd);//旧密码
		mParams.put("password", password);// 新密码
		mParams.put("repwd", repwd);// 重新输入的新密码
		mParams.put("sign", genAppSign());// 请求签名

		MyProgressDialog.setNet(1);
		request.httpPost("https://api.school-portal.example/user/passwd_done",
				mParams, false, BaseResponse.class,
				1, true, R.string.str_load, this);
	}

	/**
	 * 对请求参数加密 - 生成签名
	 */
	private String genAppSign() {
		// Order is device_code, oldpwd, password, repwd, timestamp, Sign_Key, with no separators;
		// for example, "X", "a", "b", "b" and "100" give "Xabb100" before the key.
		String appSign = MD5.getMessageDigest((device_code + oldpwd+password+repwd
				+ timestamp + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}

	@Override
	public void noNet(int requestCode) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int requestCode) {

	}

	@Override
	public void faild(int requestCode, BaseResponse response) {
		// The form keeps its values, so the user can correct them and submit again.
		WidgetTools.WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int requestCode) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		case 1:
			WidgetTools.WT_Toast.showToast(this, "密码修改成功", 500);
			// The screen closes only after a successful reply to tag 1; every failure path leaves
			// it open.
			finish();
			break;
		default:
			break;
		}
	}

	
	
}
