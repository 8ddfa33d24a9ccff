/*
 * Lets the user type free text and posts it to the server as a signed request. A submit click
 * trims the text and, if it is not empty, asks the Token singleton for a token. The flow resumes
 * in tokenSuccess, which builds device_code, and request() then posts the content with a fresh
 * timestamp and a sign from genAppSign. The content, device_code and timestamp fields carry values
 * between these steps, so they must be set in that order for the sign to match the params. Server
 * replies come back through the DataCallback methods, and success shows a confirmation for request
 * tag 1.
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
 * @Description: 个人中心 - 提交内容
 * 
 */
public class MyIntroduceActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback, GetTokenSuccessListener {

	private Button bt_submit;
	private EditText et_content;
	
	
	/**
	 * Created on the first submit and reused for every later one.
	 */
	private NetRequest request;
	/**
	 * Set in tokenSuccess and used twice: sent as the device_code param and hashed into the sign.
	 */
	private String device_code;
	/**
	 * Refreshed before each post so the param and the sign carry the same value.
	 */
	private String timestamp;
	
	/**
	 * Captured at click time, so edits made while the token is being fetched are not sent.
	 */
	private String content;//内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_my_introduce);
	}

	@Override
	public void initView() {
		et_content=(EditText)findViewById(R.id.et_content);
		bt_submit=(Button)findViewById(R.id.bt_submit);
		
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.my_introduce);
	}

	@Override
	public void setClick() {
		bt_submit.setOnClickListener(this);
	}

	
	@Override
	public void initAdapter() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// Trimming makes input of only spaces count as empty, so it is rejected below.
			content=et_content.getText().toString().trim();
			if(content.equals("")){
				WidgetTools.WT_Toast.showToast(this, "内容不能为空！", 500);
			}else{
				// Nothing is posted here; the flow continues in tokenSuccess once Token delivers a
				// token to this listener.
				Token.getInstance().getToten(this, this, R.string.str_load, true);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void tokenSuccess(String token) {
		// An encoding failure is only logged, and request() still runs with the device_code held
		// before, which is null on a first attempt.
		try {
			// device_code is the DES encoding, under DES_Key, of the token, the fixed 16-digit
			// literal and the application's code, joined in that order.
			device_code = DES.encode(ConstantApiUrl.DES_Key,token+"1234567812345678"+BMApplication.getInstance().getCode().code);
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
		// genAppSign reads the same content, device_code and timestamp fields that are put here,
		// so all three must be set before the sign line runs.
		AbRequestParams mParams = new AbRequestParams();
		mParams.put("device_code", device_code);//设备号
		mParams.put("timestamp", timestamp);//请求时间戳
		mParams.put("content", content);//内容
		mParams.put("sign", genAppSign());//请求签名

		MyProgressDialog.setNet(1);
		// The response is parsed as a plain BaseResponse, and tag 1 comes back as the tag argument
		// of success.
		request.httpPost("https://api.school-portal.example/user/story_done",
				mParams, false, BaseResponse.class,
				1, true, R.string.str_load, this);
	}

	/**
	 * 对请求参数加密 - 生成签名
	 */
	private String genAppSign() {
		// Joins content, device_code, timestamp and Sign_Key with no separators and hashes the
		// bytes in the platform default charset; for example, content "hi", device_code "X" and
		// timestamp "100" hash "hiX100" followed by the key.
		String appSign = MD5.getMessageDigest((content+device_code + timestamp + ConstantApiUrl.Sign_Key).getBytes());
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
		// Shows the server's own info text from the failed response.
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
			// Only shows a confirmation; the screen stays open with the text still in place, so
			// another click posts it again.
			WidgetTools.WT_Toast.showToast(this, "提交成功", 500);
			break;
		default:
			break;
		}
	}


}
