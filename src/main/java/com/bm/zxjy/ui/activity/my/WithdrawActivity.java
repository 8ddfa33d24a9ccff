/*
 * Collects the bank card number, bank, name, ID number and amount for a withdrawal, then posts
 * them in one signed request. The balance shown on screen arrives as an Intent extra. The bank is
 * picked in BankListActivity and comes back through onActivityResult, which stores the bean's chr
 * value in bank. On submit the fields are checked in order and a token is requested; tokenSuccess
 * then builds device_code, the timestamp and an MD5 sign over all fields and posts with tag 1. A
 * success opens a one-button dialog, and any failure shows a toast.
 */
package com.bm.zxjy.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.BankBean;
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
import com.bm.zxjy.widget.CommonDialog;
import com.bm.zxjy.widget.MyProgressDialog;

public class WithdrawActivity extends BaseFragmentActivity implements
		View.OnClickListener, DataCallback, GetTokenSuccessListener {

	private TextView tv_surplus, tv_bank;
	private RelativeLayout rl_bank;
	private EditText et_sn, et_name, et_my_id, et_money;
	private Button bt;

	/**
	 * Form values captured on submit; bank holds the chosen bank's chr code and stays null until a
	 * bank is picked, which is what the validation checks.
	 */
	private String surplus, timestamp, device_code, bank, sn, name, id, money;
	private BMApplication application;
	private BankBean bankBean;
	private NetRequest request;
	/**
	 * Kept as a field so the click handlers inside the dialog can reach it and close it.
	 */
	private CommonDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_my_withdraw);
	}

	@Override
	public void initView() {
		tv_surplus = (TextView) findViewById(R.id.tv_surplus);

		rl_bank = (RelativeLayout) findViewById(R.id.rl_choose_bank);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		et_sn = (EditText) findViewById(R.id.et_sn);
		et_name = (EditText) findViewById(R.id.et_name);
		et_my_id = (EditText) findViewById(R.id.et_my_card);
		et_money = (EditText) findViewById(R.id.et_money);

		bt = (Button) findViewById(R.id.bt_submit);

		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.my_withdraw_title);
		// The launching Intent must carry extras, since getExtras() is used without a null check.
		surplus = getIntent().getExtras().getString(IntentKeys.IntentTag.SURPLUS);
		tv_surplus.setText(surplus);
	}

	@Override
	public void setClick() {
		bt.setOnClickListener(this);
		rl_bank.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			sn = et_sn.getText().toString().trim();
			name = et_name.getText().toString().trim();
			id = et_my_id.getText().toString().trim();
			money = et_money.getText().toString().trim();
			// Checks run in field order and stop at the first failure; for example, an empty card
			// number with no bank chosen shows only the card-number prompt.
			if (sn.equals("")) {
				WidgetTools.WT_Toast.showToast(WithdrawActivity.this, "请输入银行卡号", 500);
				break;
			} else if (bank == null) {
				WidgetTools.WT_Toast.showToast(WithdrawActivity.this, "请选择银行", 500);
				break;
			} else if (name.equals("")) {
				WidgetTools.WT_Toast.showToast(WithdrawActivity.this, "请输入姓名", 500);
				break;
			} else if (id.equals("")) {
				WidgetTools.WT_Toast.showToast(WithdrawActivity.this, "请输入身份证号", 500);
				break;
			} else if (money.equals("")) {
				WidgetTools.WT_Toast.showToast(WithdrawActivity.this, "请输入提现金额", 500);
				break;
			} else {
				// No request is built here; tokenSuccess builds it once the token arrives.
				Token.getInstance()
						.getToten(this, this, R.string.str_load, true);
			}
			break;
		// Opens the bank list with request code 0; the chosen bank comes back through
		// onActivityResult.
		case R.id.rl_choose_bank:
			// 会跳到银行列表
			Tools.T_Intent.startActivityForResult(this, BankListActivity.class, null,
					0);
		}
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// device_code is the DES encoding of the token, a fixed suffix and the application's
			// code.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (request == null) {
			request = new NetRequest(this, this);
		}

		// Set before genAppSign runs, because the sign reads this field.
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("name", name);
		params.put("sn", sn);
		params.put("id", id);
		// tel comes from the stored user, not from the form.
		params.put("tel", application.getUserBean().tel);
		params.put("money", money);
		params.put("bank", bank);
		// Put last because the sign hashes every other parameter.
		params.put("sign", genAppSign());

		MyProgressDialog.setNet(1);
		// 发送请求
		request.httpPost("https://api.service.example/promotion/get_count", params, false,
				BaseResponse.class, 1, true, R.string.str_load, this);
	}

	private String genAppSign() {
		// Values are joined in the alphabetical order of their parameter names (bank, device_code,
		// id, money, name, sn, tel, timestamp), then Sign_Key is appended and the whole string is
		// MD5-hashed.
		String appSign = MD5.getMessageDigest((bank + device_code + id + money
				+ name + sn + application.getUserBean().tel + timestamp + ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		WidgetTools.WT_Toast.showToast(WithdrawActivity.this, getString(R.string.net_no),
				500);
	}

	@Override
	public void noData(int flag) {

	}

	@Override
	public void faild(int flag, BaseResponse response) {
		WidgetTools.WT_Toast.showToast(WithdrawActivity.this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(WithdrawActivity.this,
				getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		case 1:
			// Either button only closes the dialog, so the screen stays open and the form keeps
			// its values.
			dialog = new CommonDialog("提现提交成功，将在2-3天内审核完毕后，打款至本银行账户", "确定",
					new CommonDialog.DialogClick() {
						@Override
						public void confim(int tag) {
							dialog.closeClearDialog();
						}

						@Override
						public void cancel(int tag) {
							dialog.closeClearDialog();
						}
					});
			dialog.oneButtonDialog(WithdrawActivity.this);
			dialog.showClearDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// With no returned Intent, the previously chosen bank and its label stay as they were.
		if (intent != null) {
			switch (resultCode) {
			// Switches on resultCode, not requestCode, so only a result code of 0 counts as a bank
			// pick, and its TYPE extra must hold a BankBean.
			case 0:
				bankBean = (BankBean) intent.getSerializableExtra(IntentKeys.IntentTag.TYPE);
				bank = bankBean.chr;
				tv_bank.setText(bankBean.name);
				break;
			}
		}
	}
}
