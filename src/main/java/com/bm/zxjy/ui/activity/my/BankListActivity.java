/*
 * Lists banks fetched from the server and hands the one the user taps back to the calling
 * activity. initData asks Token for a token. tokenSuccess turns that token into device_code and
 * calls request, which posts device_code, a timestamp and an MD5 sign. success appends the
 * returned banks to list and creates or refreshes the adapter. Tapping a row puts its BankBean
 * into the intent under IntentKeys.IntentTag.TYPE, sets that intent as the result and finishes.
 */
package com.bm.zxjy.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.my.BankListAdapter;
import com.bm.zxjy.bean.BankBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.my.BankListResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 银行列表
 */
public class BankListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, GetTokenSuccessListener, DataCallback {
    private ListView listView;
    private BankListAdapter adapter;
    private ArrayList<BankBean> list;
    /**
     * Set by tokenSuccess and request; genAppSign reads both, so both must be set before it runs.
     */
    private String device_code, timestamp;
    private NetRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChildView(R.layout.activity_list);
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.ListView);
        setClick();
        initData();
    }

    @Override
    public void initData() {
        setTitle(R.string.my_withdraw_bank_name);
        // The list loads only after the token callback reaches tokenSuccess.
        Token.getInstance().getToten(BankListActivity.this, this, R.string.loading, true);
    }

    @Override
    public void setClick() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initAdapter() {
        // The first call builds the adapter around list; later calls pass the same list to
        // refresh.
        if (adapter == null) {
            adapter = new BankListAdapter(BankListActivity.this, list, R.layout.item_type);
            listView.setAdapter(adapter);
        } else {
            adapter.refresh(list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reuses the launching intent, so its extras go back to the caller together with the
        // chosen bank.
        Intent intent = getIntent();
        BankBean bean = (BankBean) parent.getItemAtPosition(position);
        intent.putExtra(IntentKeys.IntentTag.TYPE, bean);
        setResult(0, intent);
        finish();
    }

    @Override
    public void tokenSuccess(String token) {
        try {
            // If encoding throws, the error is only printed and device_code keeps its earlier
            // value, which is null on the first call. The request is still sent.
            device_code = DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678");
        } catch (Exception e) {
            e.printStackTrace();
        }
        request();
    }

    private void request() {
        // One NetRequest is created lazily and reused for later requests.
        if (null == request)
            request = new NetRequest(this, this);
        // The timestamp is stored before genAppSign runs, so the signed value and the sent value
        // are the same.
        timestamp = String.valueOf(DateUtil.timestamp());
        AbRequestParams params = new AbRequestParams();
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("sign", genAppSign());
        MyProgressDialog.setNet(1);
        request.httpPost("https://api.service.example/get/bank_list", params, false, BankListResponse.class, 1, true, R.string.loading, this);
    }

    private String genAppSign() {
        // The sign is the MD5 of device_code, timestamp and Sign_Key, joined in that order with no
        // separators.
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
        // Each success appends to list rather than replacing it; success handles only tag 1, the
        // value passed in request.
        if (null == list)
            list = new ArrayList<>();
        switch (tag) {
            case 1:
                BankListResponse response = (BankListResponse) baseResponse;
                // A missing or empty data array returns before initAdapter, so an empty first
                // result sets no adapter.
                if (null == response.data || response.data.length <= 0)
                    return;
                list.addAll(Arrays.asList(response.data));
                initAdapter();
                break;
        }
    }
}
