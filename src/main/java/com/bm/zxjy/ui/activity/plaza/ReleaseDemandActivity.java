/*
 * A form for posting a demand. The type comes from DemandTypeActivity, the province and city from
 * two wheels in a bottom dialog, and the name, phone, QQ and content from text fields. Submit
 * checks the fields in order, then asks Token for a token; tokenSuccess builds the encrypted
 * device code and posts every field with an MD5 signature. On success it shows the server message
 * and finishes. Province and city names are parsed once from the cities.json asset into
 * provinceItem and cityItem, which both wheels read. mCurrentProviceName and mCurrentCityName keep
 * the last choice so a reopened dialog starts there.
 */
package com.bm.zxjy.ui.activity.plaza;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.Province;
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
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.CustomWheelView;
import com.bm.zxjy.widget.MyProgressDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布需求
 */
@SuppressWarnings("unchecked")
public class ReleaseDemandActivity extends BaseFragmentActivity implements View.OnClickListener,DataCallback, GetTokenSuccessListener{

    private BMApplication application;
    private View vCitySelector;
    private CustomWheelView wvProvince;
    private CustomWheelView wvCity;
    private RelativeLayout rl_type, rl_address;
    private TextView tv_type, tv_address;
    /**
     * type stays null until a type is returned; province and city start empty, so the city check
     * fails until the picker is confirmed.
     */
    private String type, province="", city="";
    private EditText et_name, et_tel, et_qq, et_content;
    /**
     * Form values read on submit; clientDemand and genAppSign use them later, after the token
     * arrives.
     */
    private String name, tel, qq, content;
    private Button bt_submit;
    private NetRequest request;
    private String timestamp, device_code;
    /**
     * Province names in file order; a province wheel position is an index into this list.
     */
    private List<String> provinceItem;
    /**
     * Maps each province name to its city names in order; a city wheel position is an index into
     * the list for the current province.
     */
    private Map<String, List<String>> cityItem;
    private Province[] provinces;
    /**
     * Last shown or confirmed picker choice, used to put the wheels back where they were when the
     * dialog is opened again.
     */
    protected String mCurrentCityName;
    protected String mCurrentProviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (BMApplication) getApplication();
        addChildView(R.layout.activity_plaza_release_demand);
    }

    @Override
    public void initView() {
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_address = (TextView) findViewById(R.id.tv_address);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_content = (EditText) findViewById(R.id.et_content);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        setClick();
        initData();
    }

    @Override
    public void initData() {
        setTitle(R.string.plaza_demand_title);
        provinceItem = new ArrayList<String>();
        cityItem = new HashMap<String, List<String>>();
        loadCityData();
    }

    @Override
    public void setClick() {
        rl_type.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_address:  //选择地址
                // A fresh view is inflated on every open, so initWheelView must wire its wheels
                // and buttons before the dialog is shown.
                vCitySelector = View.inflate(this, R.layout.view_city_selector, null);
                initWheelView();
                AbDialogUtil.showDialog(vCitySelector, Gravity.BOTTOM);
                break;
            case R.id.bt_submit:
                name = et_name.getText().toString().trim();
                tel = et_tel.getText().toString().trim();
                qq = et_qq.getText().toString().trim();
                content = et_content.getText().toString().trim();
                // The first failing check shows its toast and stops. The city check also covers
                // province, because the Complete button sets both at once.
                if (type == null) {
                    WidgetTools.WT_Toast.showToast(this, "请选择需求类型", 500);
                } else if (name.equals("")) {
                    WidgetTools.WT_Toast.showToast(this, "请输入姓名", 500);
                } else if (tel.equals("")) {
                    WidgetTools.WT_Toast.showToast(this, "请输入手机号", 500);
                } else if (qq.equals("")) {
                    WidgetTools.WT_Toast.showToast(this, "请输入QQ号", 500);
                } else if (content.equals("")) {
                    WidgetTools.WT_Toast.showToast(this, "请输入需求内容", 500);
                } else if (TextUtils.isEmpty(city)) {
                    WidgetTools.WT_Toast.showToast(this, "请选择所在地", 500);
                } else {
                    // Sending continues in tokenSuccess, then clientDemand.
                    Token.getInstance().getToten(this, this, R.string.loading, true);
                }
                break;
            case R.id.rl_type://选择需求类型
                // Request code 0; onActivityResult ignores the request code and uses only the
                // result code.
                Tools.T_Intent.startActivityForResult(this, DemandTypeActivity.class, null, 0);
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
            // Built the same way as on the list screen; clientDemand and genAppSign both use it.
            device_code = DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678" + application.getCode().code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clientDemand();
    }
    /**
     * 提交需求
     */
    private void clientDemand() {
        if (request == null) {
            request = new NetRequest(this, this);
        }
        AbRequestParams params = new AbRequestParams();
        // Set before genAppSign, which includes it in the signature.
        timestamp = String.valueOf(DateUtil.timestamp());
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("type", type);
        params.put("name", name);
        params.put("tel", tel);
        params.put("qq", qq);
        params.put("content", content);
        params.put("province", province);
        params.put("city", city);
        params.put("sign", genAppSign());
        MyProgressDialog.setNet(1);
        request.httpPost("https://api.demoapp.example/need/add_done", params, false, BaseResponse.class, 1, true, R.string.loading, this);
    }
    /**
     * 生成签名
     */
    private String genAppSign() {
        // The values appear in alphabetical order of their parameter names, followed by Sign_Key;
        // a new parameter must go into both the request and this string.
        String appSign = MD5.getMessageDigest((city + content + device_code + name + province + qq + tel + timestamp + type + ConstantApiUrl.Sign_Key).getBytes());
        return appSign;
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
        switch (tag) {
            case 1:
                // After finish the list screen comes back, and its onStart reloads from page 1, so
                // the new entry is fetched.
                WidgetTools.WT_Toast.showToast(this, baseResponse.info, 500);
                finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(intent != null){
            switch (resultCode) {
                case RESULT_CANCELED:
                    // The extra was stored as a String, which is Serializable, so it can be read
                    // back this way.
                    type = (String) intent.getSerializableExtra(IntentKeys.IntentTag.TYPE);
                    tv_type.setText(type);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Called whenever the province wheel moves: it looks up that province's cities and resets the
     * city wheel to its first entry.
     */
    private void updateCities() {
        int pCurrent = wvProvince.getCurrentItem();
        mCurrentProviceName = provinceItem.get(pCurrent);
        List<String> cities = cityItem.get(mCurrentProviceName);
        if (cities == null) {
            // A province with no cities gets an empty list, so the adapter never gets null.
            cities = new ArrayList<String>();
        }
        wvCity.setAdapter(new AbStringWheelAdapter(cities));
        wvCity.setCurrentItem(0);
    }

    private void initWheelView() {
        int colorGrey = getResources().getColor(R.color.black);
        int colorLightGrey = getResources().getColor(R.color.lightgray);
        wvProvince = (CustomWheelView) vCitySelector.findViewById(R.id.wv_province);
        wvProvince.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        wvCity = (CustomWheelView) vCitySelector.findViewById(R.id.wv_city);
        wvCity.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {

            }
        });
        wvProvince.setItemTextColor(colorLightGrey);
        wvProvince.setValueTextColor(colorGrey);
        wvCity.setItemTextColor(colorLightGrey);
        wvCity.setValueTextColor(colorGrey);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Screen width in pixels picks the text size for the selected value: 1080 or wider gets
        // 40, anything narrower gets 30.
        if (point.x >= 1080) {
            wvProvince.setValueTextSize(40);
            wvCity.setValueTextSize(40);
        } else {
            wvProvince.setValueTextSize(30);
            wvCity.setValueTextSize(30);
        }
        AbStringWheelAdapter provinceAdapter = new AbStringWheelAdapter(provinceItem);
        wvProvince.setAdapter(provinceAdapter);
        // A remembered province is found again by name; otherwise the wheel's current item is
        // recorded as the province.
        if (!TextUtils.isEmpty(mCurrentProviceName)) {
            int indexOf = provinceItem.indexOf(mCurrentProviceName);
            wvProvince.setCurrentItem(indexOf);
        } else {
            mCurrentProviceName = provinceItem.get(wvProvince.getCurrentItem());
        }
        // The city wheel starts with the cities of the province chosen above, and a remembered
        // city is restored the same way.
        List<String> cities = cityItem.get(mCurrentProviceName);
        AbStringWheelAdapter cityAdapter = new AbStringWheelAdapter(cities);
        wvCity.setAdapter(cityAdapter);
        if (!TextUtils.isEmpty(mCurrentCityName)) {
            int indexOf = cities.indexOf(mCurrentCityName);
            wvCity.setCurrentItem(indexOf);
        } else {
            mCurrentCityName = cities.get(wvCity.getCurrentItem());
        }
        View vCanvel = vCitySelector.findViewById(R.id.tv_cancel);
        vCanvel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without touching province, city or the address label.
                AbDialogUtil.removeDialog(v.getContext());
            }
        });
        View vComplete = vCitySelector.findViewById(R.id.tv_complete);
        vComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());
                // Only Complete commits a choice: both wheel positions are turned back into names,
                // stored in province and city for the request, and the city is shown as the
                // address.
                int provinceItem = wvProvince.getCurrentItem();
                int cityItem = wvCity.getCurrentItem();
                mCurrentProviceName = ReleaseDemandActivity.this.provinceItem.get(provinceItem);
                mCurrentCityName = ReleaseDemandActivity.this.cityItem.get(mCurrentProviceName).get(cityItem);
                province = mCurrentProviceName;
                city = mCurrentCityName;
                tv_address.setText(mCurrentCityName);
            }
        });
    }

    /**
     * Parses cities.json as a Province array, each with a name and its cities, then fills
     * provinceItem and cityItem. If reading fails, provinces stays null and both collections stay
     * empty.
     */
    private void loadCityData() {
        Gson gson = new Gson();
        AssetManager assets = getAssets();
        Reader reader = null;
        try {
            reader = new InputStreamReader(assets.open("cities.json"), "utf-8");
            provinces = gson.fromJson(reader, Province[].class);
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        if (provinces != null) {
            for (int i = 0; i < provinces.length; i++) {
                provinceItem.add(provinces[i].name);
                List<String> cities = new ArrayList<String>();
                for (int j = 0; j < provinces[i].cities.length; j++) {
                    cities.add(provinces[i].cities[j].name);
                }
                cityItem.put(provinces[i].name, cities);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the picker view inflated by the last address click.
        vCitySelector = null;
    }
}
