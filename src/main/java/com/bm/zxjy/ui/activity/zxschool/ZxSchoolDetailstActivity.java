/*
 * Shows one study item, chosen by the id, tid and classid that the list screens put in the
 * launching intent. After a token arrives, tokenSuccess derives device_code the same way as the
 * list screens and request posts a signed detail request. On success the item's name goes into a
 * text view and its content into a WebView; failures only show a toast.
 */
package com.bm.zxjy.ui.activity.zxschool;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.zxschool.ZxSchooleDetailsResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

public class ZxSchoolDetailstActivity extends BaseFragmentActivity implements
		View.OnClickListener, DataCallback, GetTokenSuccessListener {

	private NetRequest request;
	private ImageView iv_icn, iv_cover;
	private TextView tv_name, tv_username;
	/**
	 * Shows the item's content, which is loaded as an HTML string rather than from a URL.
	 */
	private WebView wv_brand_content;
	private String id;
	private String classid;
	private String tid;
	private BMApplication application;
	private String device_code;
	private String timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_zxschool_details);
	}

	@Override
	public void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_username = (TextView) findViewById(R.id.tv_username);
		wv_brand_content = (WebView) findViewById(R.id.wv_brand_content);

		iv_icn = (ImageView) findViewById(R.id.iv_icon);
		iv_cover = (ImageView) findViewById(R.id.iv);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.zxschool_tab_one);
		setImgRight(R.drawable.share);
		// Reads the three extras under the keys the list screens write; tid comes from the CID
		// key.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString(IntentKeys.IntentTag.ID);
		tid = bundle.getString(IntentKeys.IntentTag.CID);
		classid = bundle.getString(IntentKeys.IntentTag.CLASSID);

		// This activity is the token listener, so the request waits in tokenSuccess until a token
		// arrives.
		Token.getInstance().getToten(this, this, R.string.loading, true);

	}

	@Override
	public void setClick() {
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
	}

	// --------------------token--------------------

	@Override
	public void tokenSuccess(String token) {
		try {
			// The token, the fixed 16-character string and the application code are DES-encoded;
			// if this throws, device_code keeps its prior value and the request is still sent.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		request();
	}

	// ------------study detail
	private void request() {
		// Created once and reused if request runs again.
		if (request == null) {
			request = new NetRequest(this, this);
		}
		// Set before genAppSign, which signs this same stored value.
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("id", id);
		params.put("tid", tid);
		params.put("classid", classid);
		params.put("sign", genAppSign());
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.learning-host.example/study/get_detail", params, false,
				ZxSchooleDetailsResponse.class, 1, true, R.string.loading,
				this);

	}

	private String genAppSign() {
		// The order here is classid, device_code, id, tid, timestamp, Sign_Key, which differs from
		// the list screens' order because there is no page data.
		String appSign = MD5.getMessageDigest((classid + device_code + id + tid
				+ timestamp + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}

	// ================request data callback================
	@Override
	public void noNet(int flag) {
		// Failure callbacks only show a toast; nothing retries the request.
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {
	}

	@Override
	public void faild(int flag, BaseResponse baseResponse) {
		WidgetTools.WT_Toast.showToast(this, baseResponse.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		case 1:
			ZxSchooleDetailsResponse response = (ZxSchooleDetailsResponse) baseResponse;
			if (response != null) {
				// Html.fromHtml turns the escaped entities back into markup, and toString hands
				// that markup text to the WebView as UTF-8 HTML.
				tv_name.setText(response.data.name);
				// the server sends escaped HTML; unescape its entities
				wv_brand_content.loadDataWithBaseURL(
						null,
						Html.fromHtml(response.data.content).toString(),
						"text/html", "UTF-8", null);
			}
			break;

		default:
			break;
		}
	}

}
