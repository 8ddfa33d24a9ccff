/*
 * Runs the registration screen, which collects a brand, a name, the password twice, qq, weixin,
 * email, a region, a phone number and an SMS code, and either requests a verification code or
 * submits the registration. Both network actions follow one path: onClick validates input and sets
 * netTag, Token fetches a token, tokenSuccess derives device_code and dispatches on netTag, and
 * the signed POST reports back to success with tag 1 or 2. The brand, dialing code and referral
 * code come back from child screens through onActivityResult. The region comes from a bottom wheel
 * dialog fed by cities.json, which is parsed once in initData.
 */
package com.bm.zxjy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.Province;
import com.bm.zxjy.brand.BrandBean;
import com.bm.zxjy.brand.BrandsListActivity;
import com.bm.zxjy.country.CountryListActivity;
import com.bm.zxjy.country.SortModel;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.scancode.ErcodeScanActivity;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.MyCountDownTimer;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools.WT_Toast;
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

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback, GetTokenSuccessListener {
    private NetRequest request;
    private String device_code;
    /**
     * Tells tokenSuccess which request to send: 1 is the verification code and 2 is registration.
     * It stays -1 until a button passes its checks, and with -1 tokenSuccess sends nothing.
     */
    private int netTag = -1;

    // 控件
    private RelativeLayout rl_brand;
    private TextView tv_brand;
    private TextView tv_address;
    private TextView tv_tel_code;
    private EditText et_name;
    private EditText et_password1;
    private EditText et_password2;
    private EditText et_qq;
    private EditText et_wx;
    private EditText et_email;
    private EditText et_tel;
    private EditText et_verify;
    private Button bt_submit;
    private TextView tv_protocol;
    private ImageView tv_is_read;

    private RelativeLayout rl_address;

    // 数据
    private boolean is_read;
    /**
     * Set right before each request so that the posted value and the value hashed into the sign
     * are the same string.
     */
    private String timestamp;
    private String brand_id;
    private String name;
    private String password;
    private String qq;
    private String weixin = "";
    private String email = "";
    /**
     * Stays empty unless a scan returns exactly four characters; the empty string adds nothing to
     * the sign concatenation.
     */
    private String proid = "";
    private String mobile;
    private String verify;
    private TextView bt_get_verify;

    private String province = "";
    private String city = "";
    /**
     * Filled by the selector's confirm button; submit only checks that city is non-empty.
     */
    private String county = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChildView(R.layout.activity_register);
    }

    @Override
    public void initView() {
        rl_brand = (RelativeLayout) findViewById(R.id.rl_brand);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_is_read = (ImageView) findViewById(R.id.tv_is_read);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_tel_code = (TextView) findViewById(R.id.tv_tel_code);
        et_name = (EditText) findViewById(R.id.et_name);
        et_password1 = (EditText) findViewById(R.id.et_password1);
        et_password2 = (EditText) findViewById(R.id.et_password2);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_wx = (EditText) findViewById(R.id.et_wx);
        et_email = (EditText) findViewById(R.id.et_email);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_verify = (EditText) findViewById(R.id.et_verify);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_get_verify = (TextView) findViewById(R.id.tv_get_code);
        setClick();
        // Data setup runs after the views are bound and the listeners are set, because initData
        // touches tv_is_read.
        initData();
    }

    @Override
    public void initData() {
        setTitle(R.string.register);
        setImgRight(R.drawable.scan_code_icn);
        // The agreement starts ticked, and the image's selected state always mirrors is_read.
        tv_is_read.setSelected(true);
        is_read = true;
        // The containers are created before loadCityData fills them, and the selector reads them
        // later.
        provinceItem = new ArrayList<String>();
        cityItem = new HashMap<String, List<String>>();
        loadCityData();
    }

    @Override
    public void setClick() {
        ivrightImg.setOnClickListener(this);   //扫一扫

        rl_brand.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        tv_is_read.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        bt_get_verify.setOnClickListener(this);
        tv_tel_code.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_address:   //地址选择
                // The selector is inflated again on every tap, so the wheels are rebuilt each time
                // and restored from mCurrentProviceName and mCurrentCityName.
                vCitySelector = View.inflate(this, R.layout.view_city_selector, null);
                initWheelView();
                AbDialogUtil.showDialog(vCitySelector, Gravity.BOTTOM);
                break;
            case R.id.bt_submit:    //提交注册
                mobile = et_tel.getText().toString().trim();
                verify = et_verify.getText().toString().trim();
                name = et_name.getText().toString().trim();
                qq = et_qq.getText().toString().trim();
                weixin = et_wx.getText().toString().trim();
                email = et_email.getText().toString().trim();
                password = et_password1.getText().toString().trim();
                // The checks run in order and only the first failure is shown. The "enter
                // password" toast appears only when both fields are empty; one empty field falls
                // through to the mismatch check (e.g. "abc" and "" gives "两次密码不一致"). weixin is
                // never checked.
                if (brand_id == null) {
                    WT_Toast.showToast(this, "请选择品牌", 500);
                } else if (name.equals("")) {
                    WT_Toast.showToast(this, "请输入姓名", 500);

                } else if (et_password1.getText().toString().trim().equals("") && et_password2.getText().toString().trim().equals("")) {
                    WT_Toast.showToast(this, "请输入密码", 500);

                } else if (!et_password1.getText().toString().trim().equals(et_password2.getText().toString().trim())) {
                    WT_Toast.showToast(this, "两次密码不一致", 500);

                } else if (qq.equals("")) {
                    WT_Toast.showToast(this, "请输入QQ", 500);

                } else if (email.equals("")) {
                    WT_Toast.showToast(this, "请输入邮箱", 500);

                } else if (city.equals("")) {
                    WT_Toast.showToast(this, "请选择所在地", 500);

                } else if (mobile.equals("")) {
                    WT_Toast.showToast(this, "请输入手机号", 500);

                } else if (verify.equals("")) {
                    WT_Toast.showToast(this, "请输入验证码", 500);

                } else if (!is_read) {
                    WT_Toast.showToast(this, "点击同意用户协议", 500);

                } else {
                    // netTag must be set before the token request, because tokenSuccess reads it
                    // to choose requestRegister.
                    netTag = 2;
                    Token.getInstance().getToten(this, this, R.string.register_load, true);
                }
                break;
            case R.id.rl_brand:     //品牌选择
                Intent intent2 = new Intent(this, BrandsListActivity.class);
                // Request code 999 is matched in onActivityResult to fill brand_id.
                startActivityForResult(intent2, 999);
                break;
            case R.id.tv_tel_code:
                // Request code 0 is handled in onActivityResult to show the dialing code.
                Tools.T_Intent.startActivityForResult(this, CountryListActivity.class, null, 0);
                break;
            case R.id.tv_get_code:  //获取验证码
                mobile = et_tel.getText().toString().trim();
                if (mobile.equals("")) {
                    WT_Toast.showToast(this, "请输入手机号", 500);
                }else {
                    // Only the phone number is required to ask for a code.
                    netTag = 1;
                    Token.getInstance().getToten(this, this, R.string.str_register_send, true);
                }
                break;
            case R.id.tv_is_read:   //是否阅读用户协议
                // Flips the agreement flag and keeps the checkbox image in step with it.
                if (is_read) {
                    tv_is_read.setSelected(false);
                    is_read = false;
                } else {
                    tv_is_read.setSelected(true);
                    is_read = true;
                }
                break;
            case R.id.iv_right_img:
                Intent intent = new Intent(this, ErcodeScanActivity.class);
                // Request code 998 carries the scanned referral code back to onActivityResult.
                startActivityForResult(intent, 998);
                break;
            default:
                break;
        }
    }


    @Override
    public void tokenSuccess(String token) {
        try {
            // device_code is the DES encoding of the token plus a fixed 16-character suffix. If
            // encoding throws, the stack trace is printed and device_code keeps its earlier value,
            // which is null on the first try, before the request still goes out.
            device_code = DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678");
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (netTag) {
            case 1:
                requestVerify();
                break;
            case 2:
                requestRegister();
                break;
        }
    }

    private void requestRegister() {
        if (request == null) {
            // One NetRequest is created lazily and reused by both request methods.
            request = new NetRequest(this, this);
        }
        timestamp = String.valueOf(DateUtil.timestamp());
        AbRequestParams params = new AbRequestParams();
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("mobile", mobile);
        params.put("verify", verify);
        params.put("password", password);
        params.put("name", name);
        params.put("qq", qq);
        params.put("weixin", weixin);
        params.put("email", email);
        params.put("brand_id", brand_id);
        params.put("proid", proid);
        // The sign is computed after every field it hashes, timestamp included, has been assigned.
        params.put("sign", genSign());
        // Response tag 2 routes the result to the registration branch in success.
        request.httpPost("https://api.portal.example/user/register_done", params, false, BaseResponse.class, 2, true, R.string.register_load, this);
    }

    private String genSign() {
        // Concatenates the parameter values in alphabetical order of their keys, with Sign_Key
        // last, and hashes the result with MD5. A null field would be appended as the text "null".
        String appSign = MD5.getMessageDigest(
                (brand_id + device_code + email + mobile + name + password + proid + qq + timestamp + verify + weixin + ConstantApiUrl.Sign_Key)
                        .getBytes());
        return appSign;
    }

    private void requestVerify() {
        if (request == null) {
            request = new NetRequest(this, this);
        }
        timestamp = String.valueOf(DateUtil.timestamp());
        AbRequestParams params = new AbRequestParams();
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("mobile", mobile);
        params.put("sign", genVerifySign());
        MyProgressDialog.setNet(1);
        request.httpPost("https://api.portal.example/user/get_mobile_verify", params, false, BaseResponse.class, 1, true, R.string.str_register_send, this);
    }

    private String genVerifySign() {
        // Same scheme as genSign, covering only device_code, mobile and timestamp in key order,
        // with the key appended last.
        String appSign = MD5.getMessageDigest(
                (device_code + mobile + timestamp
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
        // Shows the server's own info message for a failed request.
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
                WT_Toast.showToast(this, "验证码发送成功", 500);
                // Starts a countdown on the get-code button, running 60000 ms in 1000 ms ticks.
                new MyCountDownTimer(bt_get_verify, 60000L, 1000L, this).start();
                break;
            case 2:
                WT_Toast.showToast(this, "注册成功", 500);
                // Closes the screen after a successful registration.
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (data != null) {
                    // The country list returns a SortModel under "name". With DialingCode "86" the
                    // label reads "+86（" plus the Chinese country name and "）"; a null code shows
                    // "无".
                    SortModel bean = (SortModel) data.getSerializableExtra("name");
                    if (bean.DialingCode != null) {
                        tv_tel_code.setText("+" + bean.DialingCode + "（" + bean.Country_name_CN + "）");
                    } else {
                        tv_tel_code.setText("无");
                    }
                }
                break;
            case 998:
                if (data != null) {
                    // A scanned referral code is kept only if it is exactly four characters:
                    // "A1B2" is accepted, while "12345" resets proid to "" and asks for a rescan.
                    proid = data.getStringExtra("result");
                    System.out.println(proid);
                    if(proid.length()==4){
                        WT_Toast.showToast(this, "扫描推荐码成功", 500);
                    }else{
                        proid = "";
                        WT_Toast.showToast(this, "扫描推荐码失败，请重新扫描",500);
                    }
                }
                break;
            case 999:
                if (data != null) {
                    BrandBean bean = (BrandBean) data.getSerializableExtra("name");
                    tv_brand.setText(bean.name);
                    // Setting brand_id clears the first submit check, which fails while it is
                    // null.
                    brand_id = bean.id;
                }
                break;
        }
    }

    /** 选择城市*/
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    private View vCitySelector;
    private CustomWheelView wvProvince;
    private CustomWheelView wvCity;
    private Province[] provinces;
    private List<String> provinceItem;
    private Map<String, List<String>> cityItem;

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // Runs on every province wheel change. It looks up that province's city list by name,
        // swaps in a new city adapter and jumps to the first city. A province with no entry gets
        // an empty list.
        int pCurrent = wvProvince.getCurrentItem();
        mCurrentProviceName = provinceItem.get(pCurrent);
        List<String> cities = cityItem.get(mCurrentProviceName);
        if (cities == null) {
            cities = new ArrayList<String>();
        }
        AbStringWheelAdapter cityAdapter = new AbStringWheelAdapter(cities);
        wvCity.setAdapter(cityAdapter);
        wvCity.setCurrentItem(0);
    }

    /**
     * 遮罩布局初始化
     */
    private void initWheelView() {
        // Unselected items use lightgray and the selected value uses black.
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
        // Screens at least 1080 px wide get a value text size of 40, and narrower ones get 30.
        if (point.x >= 1080) {
            wvProvince.setValueTextSize(40);
            wvCity.setValueTextSize(40);
        } else {
            wvProvince.setValueTextSize(30);
            wvCity.setValueTextSize(30);
        }

        AbStringWheelAdapter provinceAdapter = new AbStringWheelAdapter(provinceItem);
        wvProvince.setAdapter(provinceAdapter);
        // Restores the previously confirmed province; otherwise it records whatever province the
        // fresh wheel shows.
        if (!TextUtils.isEmpty(mCurrentProviceName)) {
            int indexOf = provinceItem.indexOf(mCurrentProviceName);
            wvProvince.setCurrentItem(indexOf);
        } else {
            mCurrentProviceName = provinceItem.get(wvProvince.getCurrentItem());
        }


        List<String> cities = cityItem.get(mCurrentProviceName);
        AbStringWheelAdapter cityAdapter = new AbStringWheelAdapter(cities);
        wvCity.setAdapter(cityAdapter);
        // Restores the remembered city within the chosen province's list; otherwise it takes the
        // city wheel's current item.
        if (!TextUtils.isEmpty(mCurrentCityName)) {
            int indexOf = cities.indexOf(mCurrentCityName);
            wvCity.setCurrentItem(indexOf);
        } else {    //当前的值为空，就取城市滚轮当前选中的城市
            mCurrentCityName = cities.get(wvCity.getCurrentItem());
        }
        /*遮罩布局的"取消"按钮*/
        View vCanvel = vCitySelector.findViewById(R.id.tv_cancel);
        vCanvel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and leaves province and city unchanged.
                AbDialogUtil.removeDialog(v.getContext());
            }
        });
        /*遮罩布局的"确定"按钮*/
        View vComplete = vCitySelector.findViewById(R.id.tv_complete);
        vComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());
                // Reads both wheel positions at the moment of confirmation and resolves them to
                // names through provinceItem and cityItem.
                int provinceItem = wvProvince.getCurrentItem();
                int cityItem = wvCity.getCurrentItem();

                mCurrentProviceName = RegisterActivity.this.provinceItem.get(provinceItem);
                mCurrentCityName = RegisterActivity.this.cityItem.get(mCurrentProviceName).get(cityItem);

                // These assignments are what submit sees; tv_address shows only the city name.
                province = mCurrentProviceName;
                city = mCurrentCityName;
                tv_address.setText(mCurrentCityName);
            }
        });
    }

    private void loadCityData() {
        Gson gson = new Gson();
        Reader reader = null;
        try {
            // Parses the cities.json asset as UTF-8 into a Province array. If an IOException
            // occurs, provinces stays null and both lists stay empty.
            reader = new InputStreamReader(this.getAssets().open("cities.json"), "utf-8");
            provinces = gson.fromJson(reader, Province[].class);
        } catch (IOException e) {
            // 城市数据读取失败时保持列表为空
        } finally {
            // The reader is closed in finally whether parsing succeeded or not, and close errors
            // are ignored.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                }
        }
        if (provinces != null) {
            // Provinces are added in file order. Each city list is keyed by province name, so a
            // repeated name would overwrite the earlier map entry while appearing twice in
            // provinceItem.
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
        // Drops the reference to the inflated selector view when the activity is destroyed.
        vCitySelector = null;
    }
}
