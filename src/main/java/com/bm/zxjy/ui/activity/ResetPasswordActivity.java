/*
 * Sets the new password as the last step of a reset, using the mobile number and code passed in by
 * the launching screen. After the two password fields are checked, a token is fetched,
 * tokenSuccess derives device_code and request posts the signed reset. On success the user is sent
 * to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.bm.zxjy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.R;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools.WT_Toast;
import com.bm.zxjy.widget.MyProgressDialog;

/**
 * 重置密码页面
 */
public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback, GetTokenSuccessListener {
    private NetRequest request;
    private String device_code;

    // 控件
    private EditText et_password1;
    private EditText et_password2;
    private Button bt;

    // 数据

    private String timestamp;
    private String mobile;
    private String newpwd;
    private String verify; //参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChildView(R.layout.activity_reset_password);
    }

    @Override
    public void initView() {
        bt = (Button) findViewById(R.id.bt);
        et_password1 = (EditText) findViewById(R.id.et_password1);
        et_password2 = (EditText) findViewById(R.id.et_password2);
        setClick();
        initData();
    }

    @Override
    public void initData() {
        setTitle(R.string.reset_password_title);
        // The launching intent must carry extras with MOBILE and CODE; both are sent unchanged and
        // are part of the sign.
        mobile = getIntent().getExtras().getString(IntentKeys.IntentTag.MOBILE);
        verify = getIntent().getExtras().getString(IntentKeys.IntentTag.CODE);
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
            case R.id.bt: //完成
                // Both fields empty shows "enter password", and any other difference shows the
                // mismatch toast.
                if (et_password1.getText().toString().trim().equals("") && et_password2.getText().toString().trim().equals("")) {
                    WT_Toast.showToast(this, "请输入密码", 500);
                } else if (!et_password1.getText().toString().trim().equals(et_password2.getText().toString().trim())) {
                    WT_Toast.showToast(this, "两次密码不一致", 500);
                } else {
                    newpwd = et_password1.getText().toString().trim();
                    // Token delivers its result to tokenSuccess, which sends the reset.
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
            // Same derivation as registration: the token plus the fixed suffix is DES-encoded, and
            // if that throws the earlier device_code is kept.
            device_code = DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // There is only one request here, so no tag is needed to dispatch.
        request();
    }

    private void request() {
        if (request == null) {
            request = new NetRequest(this, this);
        }
        timestamp = String.valueOf(DateUtil.timestamp());
        AbRequestParams params = new AbRequestParams();
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("verify", verify);
        params.put("mobile", mobile);
        params.put("newpwd", newpwd);
        params.put("sign", genAppSign());
        MyProgressDialog.setNet(1);
        request.httpPost("https://api.portal.example/user/repwd_down", params, false, BaseResponse.class, 1, true, R.string.str_load, this);
    }

    private String genAppSign() {
        // Values are joined in alphabetical key order (device_code, mobile, newpwd, timestamp,
        // verify) with Sign_Key last, then hashed with MD5.
        String appSign = MD5.getMessageDigest(
                (device_code + mobile + newpwd + timestamp + verify
                        + ConstantApiUrl.Sign_Key).getBytes());
        return appSign;
    }

    @Override
    public void noNet(int flag) {
        WT_Toast.showToast(this, getString(R.string.net_no), 500);
    }

    @Override
    public void noData(int flag) {
    }

    @Override
    public void faild(int flag, BaseResponse response) {
        WT_Toast.showToast(this, response.info, 500);
    }

    @Override
    public void netExc(int flag) {
        WT_Toast.showToast(this, getString(R.string.net_error), 500);
    }

    @Override
    public void success(BaseResponse baseResponse, int tag) {
        switch (tag) {
            case 1:
                WT_Toast.showToast(this, "密码重置成功", 500);
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                // CLEAR_TOP finishes every activity above an existing LoginActivity in the task,
                // this one included, and brings the login screen to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
