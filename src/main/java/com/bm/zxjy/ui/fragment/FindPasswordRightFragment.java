/*
 * Handles recovery of a password by email. The flow matches the phone fragment: a click checks for
 * an email, fetches a token, encrypts it into a device code and posts a signed request. On success
 * a toast tells the user to check their mailbox, and no countdown is started. The fields email,
 * device_code and timestamp are set in that order across onClick, tokenSuccess and request before
 * genAppSign reads them.
 */
package com.bm.zxjy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.R;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

public class FindPasswordRightFragment extends Fragment implements DataCallback,
        GetTokenSuccessListener, View.OnClickListener {
    private EditText et_email;
    private Button bt;

    private String device_code;
    private String timestamp;
    private NetRequest request;

    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_find_password_email, container,
                        false);
        et_email = (EditText) view.findViewById(R.id.et_email);
        bt = (Button) view.findViewById(R.id.bt);
        setOnclick();
        // initData has an empty body, so this call has no effect.
        initData();
        return view;
    }

    public void initData() {

    }

    public void setOnclick() {
        bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                // The email is trimmed, so input made only of spaces counts as empty and shows the
                // prompt.
                email = et_email.getText().toString().trim();
                if (email.equals("")) {
                    WidgetTools.WT_Toast.showToast(getActivity(), "请输入邮箱账号", 500);
                } else {
                    // The flow continues in tokenSuccess once the token arrives.
                    Token.getInstance().getToten(getActivity(), this, R.string.str_register_send, true);
                }
                break;
        }
    }

    @Override
    public void tokenSuccess(String token) {
        try {
            // The token gets the same fixed suffix as in the phone flow. If encoding throws,
            // device_code keeps its earlier value, null on the first try, and the request still
            // goes out.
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
        // Created once and reused for repeated sends.
        if (request == null) {
            request = new NetRequest(getActivity(), this);
        }
        // Must be set before genAppSign, which reads this field.
        timestamp = String.valueOf(DateUtil.timestamp());
        AbRequestParams params = new AbRequestParams();
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("email", email);
        params.put("sign", genAppSign());
        MyProgressDialog.setNet(1);
        request.httpPost("https://api.learning.example/user/get_mobile_verify", params, false,
                BaseResponse.class, 1, true, R.string.str_register_send, getActivity());
    }

    /**
     * Builds the sign as the MD5 of device_code, email, timestamp and the sign key joined in that
     * order. For example, "D", "a@b" and "100" hash "Da@b100" followed by the key.
     */
    private String genAppSign() {
        String appSign = MD5.getMessageDigest((device_code + email + timestamp + ConstantApiUrl.Sign_Key)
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
        // Shows the server's info text as the failure message.
        WidgetTools.WT_Toast.showToast(getActivity(), baseResponse.info, 500);
    }

    @Override
    public void netExc(int flag) {
        WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_error), 500);
    }

    @Override
    public void success(BaseResponse tResponse, int tag) {
        // Only tag 1, the one passed to httpPost, produces a message.
        switch (tag) {
            case 1:
                WidgetTools.WT_Toast.showToast(getActivity(), "请至您的邮箱内查看验证邮箱", 500);
                break;
        }
    }
}
