/*
 * Handles recovery of a password by phone. When the user asks for a code, the fragment fetches a
 * token, encrypts it into a device code and posts a signed request. On success a 60-second
 * countdown runs on the get-code label. Submit checks only that the number and code are not empty,
 * then opens ResetPasswordActivity with both in a Bundle. The fields mobile, device_code and
 * timestamp are shared by tokenSuccess, request and genAppSign, so they must be set in that order.
 */
package com.bm.zxjy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.R;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.activity.ResetPasswordActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.MyCountDownTimer;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

public class FindPasswordLeftFragment extends Fragment implements
        DataCallback, GetTokenSuccessListener, View.OnClickListener {
    private EditText et_tel;
    private EditText et_code;
    private Button bt_submit;
    private TextView tv_getCode;
    private String mobile;
    private String verify;
    private String device_code;
    private String timestamp;
    private NetRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_password_msg, container, false);
        et_tel = (EditText) view.findViewById(R.id.et_tel);
        et_code = (EditText) view.findViewById(R.id.et_code);
        bt_submit = (Button) view.findViewById(R.id.bt_submit);
        tv_getCode = (TextView) view.findViewById(R.id.tv_get_code);
        setOnclick();
        return view;
    }

    public void setOnclick() {
        bt_submit.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                // The phone number is checked first, so if both fields are empty only the phone
                // prompt is shown.
                verify = et_code.getText().toString().trim();
                mobile = et_tel.getText().toString().trim();
                if (mobile.equals("")) {
                    WidgetTools.WT_Toast.showToast(getActivity(), "请输入手机号", 500);
                } else if (verify.equals("")) {
                    WidgetTools.WT_Toast.showToast(getActivity(), "请输入验证码", 500);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(IntentKeys.IntentTag.CODE, verify);
                    bundle.putString(IntentKeys.IntentTag.MOBILE, mobile);
                    Tools.T_Intent.startActivity(getActivity(), ResetPasswordActivity.class, bundle);
                }
                break;
            case R.id.tv_get_code:
                // The number is read again here so the code request uses what the field holds now,
                // not a value left from an earlier submit.
                mobile = et_tel.getText().toString().trim();
                if (mobile.equals("")) {
                    WidgetTools.WT_Toast.showToast(getActivity(), "请输入手机号", 500);
                } else {
                    // The token arrives through the tokenSuccess callback, which continues the
                    // flow; nothing more happens on this click.
                    Token.getInstance().getToten(getActivity(), this, R.string.str_register_send, true);
                }
                break;

        }
    }

    @Override
    public void tokenSuccess(String token) {
        try {
            // A fixed 16-character suffix is added to the token before DES encoding. If encoding
            // throws, the stack trace is printed, device_code keeps its earlier value (null on the
            // first try), and the request is still sent.
            device_code = DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678");
        } catch (Exception e) {
            e.printStackTrace();
        }
        request();
    }

    /**
     * 获取验证码接口
     */
    private void request() {
        // The NetRequest is created on first use and then reused for later code requests from this
        // fragment.
        if (request == null) {
            request = new NetRequest(getActivity(), this);
        }
        // Stored in a field because genAppSign reads it, so it must be set before the sign is
        // built.
        timestamp = String.valueOf(DateUtil.timestamp());
        AbRequestParams params = new AbRequestParams();
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("mobile", mobile);
        params.put("sign", genAppSign());
        MyProgressDialog.setNet(1);
        request.httpPost("https://api.learning.example/user/get_mobile_verify", params, false,
                BaseResponse.class, 1, true, R.string.str_register_send, getActivity());
    }

    /**
     * Builds the sign as the MD5 of device_code, mobile, timestamp and the sign key joined in that
     * order. For example, device code "D", mobile "138" and timestamp "100" hash "D138100"
     * followed by the key. The server side must use the same order.
     */
    private String genAppSign() {
        String appSign = MD5.getMessageDigest((device_code + mobile + timestamp + ConstantApiUrl.Sign_Key)
                .getBytes());
        return appSign;
    }

    @Override
    public void noNet(int flag) {
        WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_no), 500);
    }

    @Override
    public void noData(int flag) {

    }

    @Override
    public void faild(int flag, BaseResponse baseResponse) {
        // Shows the server's own info text as the failure message.
        WidgetTools.WT_Toast.showToast(getActivity(), baseResponse.info, 500);
    }

    @Override
    public void netExc(int flag) {
        WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_error), 500);
    }

    @Override
    public void success(BaseResponse tResponse, int tag) {
        // Only tag 1, the number passed to httpPost above, is handled; other tags are ignored.
        switch (tag) {
            case 1:
                WidgetTools.WT_Toast.showToast(getActivity(), "验证码发送成功", 500);
                // Runs for 60000 ms with 1000 ms ticks, which is sixty one-second steps shown on
                // the get-code label.
                new MyCountDownTimer(tv_getCode, 60 * 1000L, 1000L, this).start();
                break;
        }
    }
}
