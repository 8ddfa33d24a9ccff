/*
 * Edits a case and submits it. initData seeds the picture list with a null entry that the grid
 * shows as the add-photo cell, then fills the form and the list from a CaseBean when the intent
 * has extras. The add cell opens a picker, whose returned picture is appended to the list. On
 * submit, onClick checks nine fields in order, joins the picture URLs and descriptions into
 * comma-separated strings and requests a token. tokenSuccess derives device_code and calls
 * caseSend, which posts every field with a timestamp and a signature. A success with tag 1 closes
 * the screen.
 */
package com.bm.zxjy.ui.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.adapter.manage.CaseAddIvAdapter;
import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.bean.CaseImgBean;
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
import com.bm.zxjy.widget.MyGridView;
import com.bm.zxjy.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** 案例编辑 */

public class ManageCaseEditActivity extends BaseFragmentActivity implements
		View.OnClickListener, DataCallback, GetTokenSuccessListener,
		AdapterView.OnItemClickListener {
	/**
	 * Trimmed form values are stored in fields on submit because caseSend and genCaseSign read
	 * them later, after the token callback.
	 */
	private String title, name, age, sex, statement, method, analyse, conclude,
			feel, device_code;
	private MyGridView gridView;
	private EditText et_title, et_name, et_age, et_sex, et_statement,
			et_method, et_analyse, et_conclude, et_feel;
	private Button bt;
	private ArrayList<CaseImgBean> list;
	private CaseAddIvAdapter adapter;
	private BMApplication application;

	private NetRequest request;
	private CaseBean caseBean;
	/**
	 * caseid stays empty when the screen is opened without extras and is posted as an empty
	 * string.
	 */
	private String caseid = "", picurl = "", picdes = "", timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_manage_case_edit);
	}

	@Override
	public void initView() {

		gridView = (MyGridView) findViewById(R.id.GridView);
		et_title = (EditText) findViewById(R.id.et_title);
		et_name = (EditText) findViewById(R.id.et_name);
		et_age = (EditText) findViewById(R.id.et_age);
		et_sex = (EditText) findViewById(R.id.et_sex);
		et_statement = (EditText) findViewById(R.id.et_statement);
		et_method = (EditText) findViewById(R.id.et_method);
		et_analyse = (EditText) findViewById(R.id.et_analyse);
		et_conclude = (EditText) findViewById(R.id.et_conclude);
		et_feel = (EditText) findViewById(R.id.et_feel);
		bt = (Button) findViewById(R.id.bt);
		setClick();
		initData();
	}

	@Override
	public void initData() {

		setTitle(R.string.case_edit_title);

		if (list == null) {
			list = new ArrayList<CaseImgBean>();
		}
		// 首项为空，作为添加照片的入口
		list.add(null);
		if (getIntent().getExtras() != null) {
			caseBean = (CaseBean) getIntent().getExtras().getSerializable(
					IntentKeys.IntentTag.CASE);
			caseid = caseBean.caseid;
			et_title.setText(caseBean.title);
			et_name.setText(caseBean.name);
			et_age.setText(caseBean.age);
			et_sex.setText(caseBean.sex);
			et_statement.setText(caseBean.statement);
			et_method.setText(caseBean.method);
			et_analyse.setText(caseBean.analyse);
			et_conclude.setText(caseBean.conclude);
			et_feel.setText(caseBean.feel);
			// Existing pictures are appended after the placeholder, so a case with three pictures
			// gives a list of size 4.
			list.addAll(Arrays.asList(caseBean.list_pics));
		}
		initAdapter();
	}

	@Override
	public void setClick() {
		bt.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
		if (adapter == null) {
			adapter = new CaseAddIvAdapter(this, list, R.layout.item_add_iv);
			gridView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt:
			title = et_title.getText().toString().trim();
			name = et_name.getText().toString().trim();
			age = et_age.getText().toString().trim();
			sex = et_sex.getText().toString().trim();
			statement = et_statement.getText().toString().trim();
			method = et_method.getText().toString().trim();
			analyse = et_analyse.getText().toString().trim();
			conclude = et_conclude.getText().toString().trim();
			feel = et_feel.getText().toString().trim();
			// Only the first empty field is reported, in the order the checks are written; nothing
			// is sent until all nine are filled.
			if (title.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入标题", 500);
			} else if (name.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入姓名", 500);
			} else if (age.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入年龄", 500);
			} else if (sex.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入性别", 500);
			} else if (statement.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入客户情况", 500);
			} else if (method.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入调理方式", 500);
			} else if (analyse.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入调理分析", 500);
			} else if (conclude.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入案例总结", 500);
			} else if (feel.equals("")) {
				WidgetTools.WT_Toast.showToast(this, "请输入客户感言", 500);
			} else {
				picurl = "";
				picdes = "";
				// The null placeholder is skipped. With pictures a.jpg and b.jpg, picurl becomes
				// "a.jpg,b.jpg,".
				for (CaseImgBean bean : list) {
					if (bean != null) {
						picurl = picurl + bean.picurl + ",";
						picdes = picdes + bean.picdes + ",";
					}
				}
				// A size above 1 means at least one real picture, so a trailing comma exists to
				// strip, giving "a.jpg,b.jpg". With only the placeholder, both strings stay empty
				// and are left alone.
				if (list.size() > 1) {
					picurl = picurl.substring(0, picurl.length() - 1);
					picdes = picdes.substring(0, picdes.length() - 1);
				}
				// Fetching the token is asynchronous, and submission continues in tokenSuccess.
				Token.getInstance().getToten(this, this, R.string.str_load, true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the add cell reacts to taps. A size below 7 allows at most six pictures besides the
		// placeholder.
		if (position == 0 && list.size() < 7) {
			Tools.T_Intent.startActivityForResult(this,
					ManageCaseEditIvActivity.class, null, 0);
		} else if (position == 0) {
			WidgetTools.WT_Toast.showToast(this, "最多选择六张照片", 500);
		}
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// device_code is the DES encoding of the token, a fixed 16-character string and the
			// application's code. If encoding fails, the stack trace is printed and caseSend is
			// not reached, so nothing is posted.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
			caseSend();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void caseSend() {
		// One NetRequest is created lazily and reused across submissions.
		if (null == request) {
			request = new NetRequest(this, this);
		}
		AbRequestParams params = new AbRequestParams();
		// The timestamp is kept in a field so genCaseSign signs the same value that is posted.
		timestamp = String.valueOf(DateUtil.timestamp());
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("caseid", caseid);
		params.put("title", title);
		params.put("name", name);
		params.put("age", age);
		params.put("sex", sex);
		params.put("statement", statement);
		params.put("method", method);
		params.put("analyse", analyse);
		params.put("conclude", conclude);
		params.put("feel", feel);
		params.put("picurl", picurl);
		params.put("picdes", picdes);
		// The sign is computed last because it covers device_code, timestamp and every other value
		// put above.
		params.put("sign", genCaseSign());

		MyProgressDialog.setNet(1);
		// Flag 1 is returned as the tag in success, which is how that callback recognises this
		// request.
		request.httpPost("https://api.casehost.example/anli/ae_done", params, false,
				BaseResponse.class, 1, true, R.string.str_load, this);
	}

	/** 案例编辑签名 */
	private String genCaseSign() {
		// Values are concatenated in alphabetical order of their parameter names, followed by
		// Sign_Key, and then MD5-hashed. Adding or renaming a posted parameter needs the matching
		// change here.
		String appSign = MD5.getMessageDigest((age + analyse + caseid
				+ conclude + device_code + feel + method + name + picdes
				+ picurl + sex + statement + timestamp + title
				+ ConstantApiUrl.Sign_Key).getBytes());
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
		// Shows the message that the server returned in the response's info field.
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
			WidgetTools.WT_Toast.showToast(this, "案例编辑成功", 500);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent means the picker returned nothing and the list is left unchanged. The
		// picture comes back with RESULT_CANCELED under the URL key.
		if (data != null) {
			switch (resultCode) {
			case RESULT_CANCELED:
				CaseImgBean bean = (CaseImgBean) data
						.getSerializableExtra(IntentKeys.IntentTag.URL);
				// The new picture goes after the existing ones, and initAdapter refreshes the grid
				// with the same list.
				list.add(bean);
				initAdapter();
				break;
			default:
				break;
			}
		}
	}
}
