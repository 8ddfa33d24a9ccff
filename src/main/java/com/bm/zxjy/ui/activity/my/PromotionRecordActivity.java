/*
 * Loads the user's promotion earnings as soon as the screen opens, shows them, and offers buttons
 * to promote or to withdraw the balance. initData asks for a token, tokenSuccess builds
 * device_code and posts a signed request, and success fills the six text views from the response.
 * The surplus field carries the last balance received over to the withdraw screen. It starts at
 * "0.00" until a reply supplies a value.
 */
package com.bm.zxjy.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.my.PromotionRecResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

/**
 * @Description: 我的 - 我的推广
 * 
 */
public class PromotionRecordActivity extends BaseFragmentActivity implements View.OnClickListener, DataCallback, GetTokenSuccessListener {

	private TextView tv_income;//累计收入
	private TextView tv_surplus;//总余额
	private TextView tv_today;//今日收入
	private TextView tv_promo;//前端积分推广
	private TextView tv_reg;//账号注册收益
	private TextView tv_vip;//包月推广
	
	private Button bt_promotion;
	private Button bt_withdraw;
	
	private BMApplication application;
	private NetRequest request;

	/**
	 * Passed to WithdrawActivity as is, so it stays "0.00" if the reply has not arrived yet or
	 * carried no balance.
	 */
	private String surplus="0.00";//余额
	
	private String device_code;
	private String timestamp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that tokenSuccess can read the application's code when building device_code.
		application = (BMApplication) getApplication();
	
		addChildView(R.layout.activity_my_promotion_record);
	}

	@Override
	public void initView() {
		tv_income=(TextView)findViewById(R.id.tv_income);
		tv_surplus=(TextView)findViewById(R.id.tv_surplus);
		tv_today=(TextView)findViewById(R.id.tv_today);
		tv_promo=(TextView)findViewById(R.id.tv_promo);
		tv_reg=(TextView)findViewById(R.id.tv_reg);
		tv_vip=(TextView)findViewById(R.id.tv_vip);
		
		bt_promotion=(Button)findViewById(R.id.bt_promotion);
		bt_withdraw=(Button)findViewById(R.id.bt_withdraw);

		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.my_promotion_record);
		// The fetch starts during setup rather than on a button press, so figures load each time
		// initView runs.
		Token.getInstance().getToten(this, this, R.string.loading, true);
	}

	@Override
	public void setClick() {
		bt_promotion.setOnClickListener(this);
		bt_withdraw.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
		
	}


	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
			case R.id.bt_promotion://立即推广
		
				// Opens the promotion screen with no extras.
				Tools.T_Intent.startActivity(this, MyPromotionActivity.class, null);
				break;
			case R.id.bt_withdraw://提现
				bundle = new Bundle();
				// Hands over the balance string exactly as last received, for example "0.00"
				// before any reply.
				bundle.putString(IntentKeys.IntentTag.SURPLUS, surplus);
				Tools.T_Intent.startActivity(this, WithdrawActivity.class, bundle);
				
				break;
			default:
			break;
		}
	}
	

	@Override
	public void tokenSuccess(String token) {
		try {
			// Built the same way as on the other signed screens; an encoding failure is only
			// logged and the post still goes out.
			device_code = DES.encode(ConstantApiUrl.DES_Key,token+"1234567812345678"+application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created on first use and reused if tokenSuccess runs again.
		if (request == null) {
			request = new NetRequest(this, this);
		}
		// 请求时间戳
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams mParams = new AbRequestParams();
		mParams.put("device_code", device_code);
		mParams.put("timestamp", timestamp);
		// The sign here covers only device_code and timestamp, since no other params are sent.
		mParams.put("sign", genAppSign());

		MyProgressDialog.setNet(1);
		request.httpPost("https://api.school-portal.example/promotion/get_count",mParams, false, PromotionRecResponse.class, 1, true, R.string.loading, this);
	}
	
	/**
	 * 对请求参数加密 - 生成签名
	 */
	private String genAppSign() {
		// For example, device_code "X" and timestamp "100" hash "X100" followed by Sign_Key, with
		// no separators.
		String appSign = MD5.getMessageDigest((device_code + timestamp + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}
	
	@Override
	public void noNet(int requestCode) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int requestCode) {
	}

	@Override
	public void faild(int requestCode, BaseResponse response) {
		WidgetTools.WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int requestCode) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		case 1://我的推广记录
			PromotionRecResponse response=(PromotionRecResponse)baseResponse;
			// With null data, every view keeps its layout text and surplus is left unchanged.
			if (response.data != null) {
			
				
				//累计收入
				if(response.data.amout_income!=null){
					// Income gets a 元 suffix, and a null amount shows "0.00元" instead.
					tv_income.setText(response.data.amout_income+"元");
				}else{
					tv_income.setText("0.00元");
				}
				
				//总余额
				if(response.data.amout_surplus!=null){
					// The balance is shown without a unit and also saved into surplus, so the
					// withdraw screen gets the same string; a null balance leaves both unchanged.
					tv_surplus.setText(response.data.amout_surplus);
					surplus=response.data.amout_surplus;
				}
				//今日收入
				if(response.data.amout_today!=null){
					// Same fallback as income: the 元 suffix, or "0.00元" when the value is null.
					tv_today.setText(response.data.amout_today+"元");
				}else{
					tv_today.setText("0.00元");
				}
			
				//前端积分推广
				if(response.data.amout_promo!=null){
					// This and the next two amounts are shown without a unit and keep their
					// previous text when null.
					tv_promo.setText(response.data.amout_promo);
				}
				
				//账号注册收益
				if(response.data.amout_reg!=null){
					tv_reg.setText(response.data.amout_reg);
				}
				
				//包月推广
				if(response.data.amout_vip!=null){
					tv_vip.setText(response.data.amout_vip);
				}
			}
			break;
	
		default:
			break;
		}
	}
	
	
}
