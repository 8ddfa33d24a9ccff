/*
 * Shows the brand's name, picture and HTML description. The name appears at once from the user
 * bean held by BMApplication. The picture and description arrive after Token delivers a token to
 * tokenSuccess, which builds device_code and calls request. request posts device_code, a timestamp
 * and an MD5 sign. success then loads the picture with ImageLoader and the decoded description
 * into the WebView.
 */
package com.bm.zxjy.ui.activity.my;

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
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.my.MyAboutResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.utils.image.ImageUtil;
import com.bm.zxjy.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 关于我
 */
public class MyAboutActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback, GetTokenSuccessListener {
    private TextView tv_brand_name;
    private ImageView iv_brand_pic;
    private WebView wv_brand_content;
    private String device_code, timestamp;
    private NetRequest request;
    private BMApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before addChildView; both initData and tokenSuccess read application.
        application = (BMApplication) getApplication();
        addChildView(R.layout.activity_my_about);
    }

    @Override
    public void initView() {
        tv_brand_name = (TextView) findViewById(R.id.tv_brand_name);
        iv_brand_pic = (ImageView) findViewById(R.id.iv_brand_pic);
        wv_brand_content = (WebView) findViewById(R.id.wv_brand_content);
        setClick();
        initData();
    }

    @Override
    public void initData() {
        setTitle(R.string.my_about);
        // Taken from local user data, so the name shows even if the request fails.
        tv_brand_name.setText(application.getUserBean().brand_name);
        Token.getInstance().getToten(MyAboutActivity.this, this, R.string.loadings, true);
    }

    @Override
    public void setClick() {

    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void tokenSuccess(String token) {
        try {
            // Unlike the bank list, the encoded text also carries application.getCode().code after
            // the fixed suffix. If encoding throws, device_code keeps its earlier value and the
            // request is still sent.
            device_code = DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678" + application.getCode().code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request();
    }

    private void request() {
        // Created once on the first request and reused after that.
        if (null == request)
            request = new NetRequest(this, this);
        // Set before genAppSign, so the timestamp that is sent matches the one that is signed.
        timestamp = String.valueOf(DateUtil.timestamp());
        AbRequestParams params = new AbRequestParams();
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("sign", genAppSign());
        MyProgressDialog.setNet(1);
        request.httpPost("https://api.service.example/user/get_about", params, false, MyAboutResponse.class, 1, true, R.string.loadings, this);
    }

    private String genAppSign() {
        // MD5 over device_code, timestamp and Sign_Key, concatenated in that order.
        String sign = MD5.getMessageDigest((device_code + timestamp + ConstantApiUrl.Sign_Key).getBytes());
        return sign;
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
        WidgetTools.WT_Toast.showToast(this, response.info, 500);
    }

    @Override
    public void netExc(int flag) {
        WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
    }

    @Override
    public void success(BaseResponse baseResponse, int tag) {
        // Only tag 1, the value passed in request, is handled; other tags are ignored.
        switch (tag) {
            case 1:
                MyAboutResponse response = (MyAboutResponse) baseResponse;
                // Without a brand, the page shows nothing beyond the name set in initData.
                if (null == response.data.brand) return;
                // The picture and the description are filled independently: the image loads
                // through ImageLoader while the WebView renders the text.
                ImageLoader.getInstance().displayImage(response.data.brand.pic, iv_brand_pic, ImageUtil.getImageOptions(0));
                // the server sends escaped HTML entities; decode them once, back into tags
                wv_brand_content.loadDataWithBaseURL(null, Html.fromHtml(response.data.brand.about).toString(), "text/html", "UTF-8", null);
                break;
        }
    }
}
