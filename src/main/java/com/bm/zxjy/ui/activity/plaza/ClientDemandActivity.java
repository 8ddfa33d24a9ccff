/*
 * Shows a paged list of client demands fetched from the server, with pull-down refresh and pull-up
 * load-more. Each onStart resets to page 1 and asks Token for a token. tokenSuccess then builds an
 * encrypted device code and posts a signed request for page p. Every DataCallback method first
 * stops the pull indicators. success replaces or appends items depending on isRefresh, and clears
 * isLoad once a short or empty page arrives. The failure callbacks step p back after a failed
 * load-more, and the right title icon opens ReleaseDemandActivity.
 */
package com.bm.zxjy.ui.activity.plaza;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.ClientDemandListAdapter;
import com.bm.zxjy.bean.PlazaClientDemandBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.ClientDemandListResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 用户需流界面
 */
public class ClientDemandActivity extends BaseFragmentActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener,DataCallback, GetTokenSuccessListener{

    private BMApplication application;
    private NetRequest request;
    /**
     * Items gathered across all loaded pages; null until the first success creates it, and the
     * adapter is built on this same reference.
     */
    private ArrayList<PlazaClientDemandBean> list;
    private AbPullToRefreshView mAbPullToRefreshView;
    private String timestamp, device_code;
    private ListView listView;
    private TextView noDataLayout;
    private ClientDemandListAdapter adapter;
    /**
     * success compares each page length with a literal 10, so that check must change if this value
     * changes.
     */
    private String pagesize = String.valueOf(10);
    /**
     * Current page, 1-based; it is sent as the "p" parameter and is also part of the signature.
     */
    private int p = 1;
    /**
     * isLoad says whether another page may exist; isRefresh says whether the next success replaces
     * the list (true) or appends to it (false).
     */
    private boolean isLoad = true, isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (BMApplication) getApplication();
        addChildView(R.layout.activity_plaza_demand_client);
    }
    @Override
    public void initView() {
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        listView =(ListView) findViewById(R.id.ListView);
        noDataLayout =(TextView)findViewById(R.id.tv_no_data);
        setClick();
        initData();
    }
    @Override
    public void initData() {
        setTitle(R.string.plaza_demand_client_title);
        setImgRight(R.drawable.plane);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when returning from ReleaseDemandActivity, so the list reloads from
        // page 1 and the next success clears the old items.
        p = 1;
        isRefresh = true;
        isLoad = true;
        // The list request is sent only from tokenSuccess, after Token delivers a token.
        Token.getInstance().getToten(this, this, R.string.loading, true);
    }
    @Override
    public void setClick() {
        ivrightImg.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {
        // The adapter is created once on the list; later calls only refresh it with that same
        // list.
        if (adapter == null) {
            adapter = new ClientDemandListAdapter(this, list, R.layout.item_plaza_demand);
            listView.setAdapter(adapter);
        } else {
            adapter.refresh(list);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_img:   //点击右上角的图标，进入发布需求
                Tools.T_Intent.startActivity(this, ReleaseDemandActivity.class, null);
                break;

            default:
                break;
        }
    }
    /**
     * 调用获取Token成功
     */
    @Override
    public void tokenSuccess(String token) {
        try {
            // device_code feeds both the request and genAppSign, so it must be set before
            // clientDemandList runs.
            device_code = DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678" + application.getCode().code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clientDemandList();
    }
    /**
     * 获取数据
     */
    private void clientDemandList() {
        if (request == null) {
            request = new NetRequest(this, this);
        }
        AbRequestParams params = new AbRequestParams();
        // Stored in a field because genAppSign reads it; the timestamp must be set before the sign
        // is computed.
        timestamp =  String.valueOf(DateUtil.timestamp());
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("p", String.valueOf(p));
        params.put("pagesize", pagesize);
        params.put("sign", genAppSign());
        MyProgressDialog.setNet(1);
        // The tag 1 passed here comes back as the tag that success switches on.
        request.httpPost("https://api.demoapp.example/need/get_list", params, false, ClientDemandListResponse.class, 1, true, R.string.loading, this);
    }
    /**
     * 生成签名
     */
    private String genAppSign() {
        // MD5 over device_code, page, pagesize, timestamp and Sign_Key in exactly this order; for
        // page 2 the page part is "2". The server must build the same string.
        String appSign = MD5.getMessageDigest((device_code + String.valueOf(p) + pagesize + timestamp + ConstantApiUrl.Sign_Key).getBytes());
        return appSign;
    }

    @Override
    public void noNet(int flag) {
        goneView();
        // A failed load-more has already incremented p, so it is stepped back; for example p goes
        // 2 → 3, fails, returns to 2, and the next pull asks for 3 again.
        if (!isRefresh) { p--; }
        WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
    }
    @Override
    public void noData(int flag) {
        goneView();
        // goneView hides this text first, so it is made visible again here.
        noDataLayout.setText(R.string.net_no_data);
        noDataLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void faild(int flag, BaseResponse response) {
        goneView();
        if (!isRefresh) { p--; }
        WidgetTools.WT_Toast.showToast(this, response.info, 500);
    }

    @Override
    public void netExc(int flag) {
        goneView();
        if (!isRefresh) { p--; }
        WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
    }
    @Override
    public void success(BaseResponse baseResponse, int tag) {
        goneView();
        if (list == null) {
            list = new ArrayList<PlazaClientDemandBean>();
        }
        // A refresh empties the list before adding, so page 1 replaces the old content instead of
        // being appended.
        if (isRefresh) {
            list.clear();
        }
        switch (tag) {
            case 1:
                ClientDemandListResponse response = (ClientDemandListResponse) baseResponse;
                if (response.data != null && response.data.list != null && response.data.list.length > 0) {
                    list.addAll(Arrays.asList(response.data.list));
                    initAdapter();
                    // A page shorter than 10 is treated as the last one; for example 7 items on
                    // page 3 stops further loads. A full last page leaves isLoad true, and the
                    // next, empty page lands in the else branch.
                    if (response.data.list.length != 10) {
                        isLoad = false;
                    }
                } else {
                    isLoad = false;
                    // The adapter is refreshed even with no new items, so a cleared list is shown
                    // empty.
                    initAdapter();// the list may have been cleared above
                    if (list.size() <= 0) {
                        noData(tag);
                    }
                }
                break;
        }
    }
    /**
     * Ends both pull animations and hides the empty-state text; each callback calls it so no
     * spinner is left running.
     */
    private void goneView() {
        mAbPullToRefreshView.onHeaderRefreshFinish();
        mAbPullToRefreshView.onFooterLoadFinish();
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新事件
     */
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        p = 1;
        isRefresh = true;
        isLoad = true;
        clientDemandList();
    }
    /**
     * 加载事件
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Only when more pages may exist: p advances and isRefresh is cleared so success appends.
        if (isLoad) {
            p++;
            isRefresh = false;
            clientDemandList();
        } else {
            if(list.size() > 0){
                Toast.makeText(this, getString(R.string.str_load_finidh), Toast.LENGTH_SHORT).show();
                // No request is sent here, so the footer spinner has to be stopped directly.
                goneView();
            } else{
                noData(1);
            }
        }
    }
}
