/*
 * Shows the client list under a tab bar of search, filter and time, with pull-to-refresh at the
 * top and bottom. The list is filled with four null placeholder rows. Search shows an inline
 * search bar, while filter and time open their own screens. The top-right add button and every row
 * open ManageClientAddActivity. The refresh and load gestures only close their indicators. Network
 * callbacks show toasts or the empty view, and success handles no tag.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.ClientAdapter;
import com.bm.zxjy.bean.ClientBean;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;

import java.util.ArrayList;

public class ManageClientActivity extends BaseFragmentActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, AdapterView.OnItemClickListener, DataCallback {

    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView listView;
    private TextView noDataLayout;

    private FrameLayout fl_bg_search;
    private FrameLayout fl_bg_filter;
    private FrameLayout fl_bg_time;

    private TextView tv_search;
    private TextView tv_filter;
    private TextView tv_time;

    private LinearLayout ll_search;
    private TextView tv_search_btn;

    private EditText et_search;



    private BMApplication application;
    private ClientAdapter adapter;
    private NetRequest request;
    private ArrayList<ClientBean> list;

    private String pagesize=String.valueOf(10);
    private String tid = "1";
    private String classid = "";//分类id


    private int p = 1;

    private boolean isLoad = true;
    private boolean isRefresh = true;

    private String timestamp;
    private String device_code;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        addChildView(R.layout.activity_manage_client);
    }

    @Override
    public void initView() {
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);

        listView = (ListView) findViewById(R.id.ListView);

        noDataLayout = (TextView) findViewById(R.id.tv_no_data);

        fl_bg_search = (FrameLayout) findViewById(R.id.fl_bg_search);
        fl_bg_filter = (FrameLayout) findViewById(R.id.fl_bg_filter);
        fl_bg_time = (FrameLayout) findViewById(R.id.fl_bg_time);

        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        tv_time = (TextView) findViewById(R.id.tv_time);

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        tv_search_btn = (TextView) findViewById(R.id.tv_search_btn);
        et_search = (EditText) findViewById(R.id.et_search);



        setClick();

        initData();

        initAdapter();
    }

    @Override
    public void initData() {
        setTitle(R.string.manage_tab_11);
        setImgRight(R.drawable.add);


        // The action button reads 搜索 while the trimmed field has text and 取消 when it is blank;
        // onClick acts on the button only when it reads 取消.
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String textString = et_search.getText().toString().trim();
                if (!textString.equals("")) {// 搜索
                    tv_search_btn.setText("搜索");
                } else {// 取消
                    tv_search_btn.setText("取消");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setClick() {
        listView.setOnItemClickListener(this);
        ivrightImg.setOnClickListener(this);

        tv_search.setOnClickListener(this);
        tv_filter.setOnClickListener(this);
        tv_time.setOnClickListener(this);

        tv_search_btn.setOnClickListener(this);

    }

    @Override
    public void initAdapter() {
        // A new list of four null entries is built on each call, so the list always shows four
        // rows before any data is loaded.
        list = new ArrayList<ClientBean>();

        list.add(null);
        list.add(null);
        list.add(null);
        list.add(null);

        // The adapter is created once; later calls hand it the new list through refresh.
        if (adapter == null) {
            adapter = new ClientAdapter(this, list, R.layout.item_client_list);
            listView.setAdapter(adapter);
        } else {
            adapter.refresh(list);
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row passes a non-null bundle and the add button passes null. ManageClientAddActivity
        // picks its add or details title by whether its extras are null.
        Bundle bundle = new Bundle();
        Tools.T_Intent.startActivity(this, ManageClientAddActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:// 搜索
                // setSwitch highlights the tapped tab and resets the other two.
                setSwitch(0);
                ll_search.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_filter:// 筛选
                setSwitch(1);

                Tools.T_Intent.startActivity(this, ManageClientScreenActivity.class, null);
                break;
            case R.id.tv_time:// 时间
                setSwitch(2);
                Tools.T_Intent.startActivity(this, ManageClientTimeActivity.class, null);
                break;
            case R.id.iv_right_img:// 右上角添加
                Tools.T_Intent.startActivity(this, ManageClientAddActivity.class, null);
                break;

            case R.id.tv_search_btn:// 搜索/取消
                // Hides the search bar only when the label reads 取消, that is, when the field is
                // blank; with text entered, this click does nothing here.
                if (tv_search_btn.getText().equals("取消")) {
                    ll_search.setVisibility(View.GONE);
                }
                break;

        }
    }

    @Override
    public void noNet(int flag) {
        WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
    }

    @Override
    public void noData(int flag) {
        noDataLayout.setVisibility(View.VISIBLE);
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
    public void success(final BaseResponse baseResponse, int tag) {

        // Every tag falls to default, so responses are ignored.
        switch (tag) {

            default:
                break;

        }
    }

    /**
     * 尾刷新
     *
     * @param view
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Both gestures end both indicators at once, without issuing any request.
        goneView();
    }

    /**
     * 头刷新
     *
     * @param view
     */
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        goneView();
    }



    /**
     * 异步返回隐藏头、尾刷新
     */
    private void goneView() {
        mAbPullToRefreshView.onHeaderRefreshFinish();
        mAbPullToRefreshView.onFooterLoadFinish();
    }







    /**
     * 设置切换     搜索，筛选，时间
     *
     * @param tag
     */
    private void setSwitch(int tag) {
        // All three tabs are reset to the normal colour first; a tag outside 0 to 2 leaves every
        // tab unselected.
        fl_bg_search.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
        fl_bg_filter.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
        fl_bg_time.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));

        tv_search.setTextColor(getResources().getColor(R.color.tab_color_normal));
        tv_filter.setTextColor(getResources().getColor(R.color.tab_color_normal));
        tv_time.setTextColor(getResources().getColor(R.color.tab_color_normal));

        switch (tag) {

            case 0:
                fl_bg_search.setBackgroundColor(getResources().getColor(R.color.tab_color_selected));
                tv_search.setTextColor(getResources().getColor(R.color.tab_color_selected));
                break;
            case 1:

                fl_bg_filter.setBackgroundColor(getResources().getColor(R.color.tab_color_selected));
                tv_filter.setTextColor(getResources().getColor(R.color.tab_color_selected));
                break;
            case 2:

                fl_bg_time.setBackgroundColor(getResources().getColor(R.color.tab_color_selected));
                tv_time.setTextColor(getResources().getColor(R.color.tab_color_selected));
                break;
        }
    }



}
