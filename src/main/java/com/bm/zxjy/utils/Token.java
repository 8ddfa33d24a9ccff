/*
 * Keeps one process-wide access token and hands it to a GetTokenSuccessListener, fetching a new
 * token when none is held or the held one is near expiry. getToten answers at once from the cache
 * or delegates to requestToken. requestToken builds a DES-encoded device code and an MD5
 * signature, posts them, and on error code zero decrypts the returned token and stores it with its
 * lifetime and fetch time. Server errors, transport failures and an empty decrypted token reach
 * the listener as null.
 */
package com.bm.zxjy.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.bm.zxjy.R;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.response.GetTokenResponse;
import com.bm.zxjy.widget.MyProgressDialog;
import com.google.gson.Gson;

import java.util.Date;

public class Token {

	/**
	 * Lazily created instance returned by getInstance.
	 */
	private static Token mToken;
	private String token_str;
	/**
	 * Lifetime in seconds as sent by the server; isViailteToken multiplies it by 1000.
	 */
	private long expires_in;// 过期时间

	private GetTokenSuccessListener mlistener;

	/**
	 * Wall-clock milliseconds when the last non-empty token arrived. It is static, so every caller
	 * shares it, and it starts at 0, which makes the first validity check fail.
	 */
	private static long getTotenTime;

	private Token() {
		;
	}

	public static Token getInstance() {
		if (mToken == null) {
			mToken = new Token();
		}
		
		return mToken;
	}

	public String getToken_str() {
		return token_str;
	}

	public void setToken_str(String token_str) {
		this.token_str = token_str;
	}

	private boolean isViailteToken() { // 判断是否仍然有效
		long currentTime = new Date().getTime();
		long timeTotal;
		timeTotal = currentTime - getTotenTime;
		// For example, expires_in 7200 allows 7,200,000 - 60,000 = 7,140,000 ms to pass since the
		// fetch.
		if (timeTotal < (expires_in * 1000 - 1000 * 60)) {//保留一分钟的缓冲时间
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The listener is stored first because requestToken reads it from mlistener. With a valid
	 * cached token, the listener is called synchronously on the caller's thread.
	 */
	public void getToten(Context context, GetTokenSuccessListener listener,
			int resId, final boolean isShow) {
		mlistener = listener;
		if (!TextUtils.isEmpty(token_str) && isViailteToken()) {
			mlistener.tokenSuccess(token_str);

		} else {
			requestToken(context, resId, isShow);
		}
	}

	public void requestToken(final Context context, final int resId, final boolean isShow) {
		// Each request answers the caller that started it, so concurrent callers are all answered.
		final GetTokenSuccessListener listener = mlistener;
		// The plaintext places the app id and secret between three random eight-digit numbers
		// before DES encoding.
		String random = MathUtils.randomNum8();
		String random2 = MathUtils.randomNum8();
		String random3 = MathUtils.randomNum8();

		String device_code_temp = random + ConstantApiUrl.AppID + random2
				+ ConstantApiUrl.AppSecret + random3;
		System.out.println(random + "   " + random2 + "   " + random3);

		String device_code = "";
		try {
			// If encoding throws, the stack trace is printed and the request still goes out with
			// the initial device_code.
			device_code = DES.encode(ConstantApiUrl.DES_Key, device_code_temp);
			System.out.println("device_code==" + device_code);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String timestamp = String.valueOf(DateUtil.timestamp());
		System.out.println("timestamp==" + timestamp);
		// The signature is the MD5 digest of device code, timestamp and sign key, concatenated in
		// that order with no separators.
		String sign_data = device_code + timestamp + ConstantApiUrl.Sign_Key;
		String sign = MD5.getMessageDigest(sign_data.getBytes());
		System.out.println("sign==" + sign);
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("sign", sign);
		// Without a network, a toast is shown and the method returns without calling the listener.
		if (!Tools.T_Network.isNetworkAvailable(context)) {
			WidgetTools.WT_Toast.showToast(context, context.getString(R.string.net_no), 500);
			
			return;
		}
		AbHttpUtil.getInstance(context).post("https://api.service.example/user/get_token", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					    // The progress dialog is shown only when isShow is set and the dialog is
					    // not already showing.
					    MyProgressDialog progressDialog = MyProgressDialog
		                      .getIntence(context, resId);
		                    if (isShow && !progressDialog.isShow()) {
		                      progressDialog.show();
		                    }
					}

				    @Override
                    public void onFinish() {
                    }
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						listener.tokenSuccess(null);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson mGson = new Gson();
						GetTokenResponse response = mGson.fromJson(
								content, GetTokenResponse.class);

						// Error code "0" means success; the token arrives DES-encoded and is
						// decoded with the same key used for device_code.
						if (response.error.equals("0")) {
							// 使用DES解密 得到真正的token
							String token = DES
									.decodeValue(ConstantApiUrl.DES_Key,
											response.data.access_token);
							// Lifetime and token are stored before the emptiness check, but the
							// fetch time is recorded only for a non-empty token.
							expires_in = response.data.expires_in;
							setToken_str(token);
							if (TextUtils.isEmpty(token)) {
								listener.tokenSuccess(null);
							} else {
								getTotenTime = new Date().getTime();
								listener.tokenSuccess(token_str);
							}

						} else {
							listener.tokenSuccess(null);
						}
					}
				});
	}

}
