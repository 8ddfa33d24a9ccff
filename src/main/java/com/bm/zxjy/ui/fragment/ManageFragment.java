/*
 * Shows a management dashboard with six counts fetched from the server, and opens a management
 * screen when one of its tiles or menu rows is tapped. onCreateView binds the views, wires the
 * click listeners and starts with a transparent title bar. Each onStart asks Token for a token,
 * and tokenSuccess then builds an encrypted device code, a timestamp and an MD5 signature and
 * posts them. The reply reaches success with tag 1, which fills the count views. onScrollChanged
 * fades the title bar from transparent to opaque as the content scrolls.
 */
package com.bm.zxjy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.WebBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.listeners.ScrollViewListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.manage.ManageCountResponse;
import com.bm.zxjy.ui.activity.WebViewActivity;
import com.bm.zxjy.ui.activity.manage.ManageCaseActivity;
import com.bm.zxjy.ui.activity.manage.ManageClientActivity;
import com.bm.zxjy.ui.activity.manage.NameCardActivity;
import com.bm.zxjy.ui.activity.manage.TabLeaveMsgActivity;
import com.bm.zxjy.ui.activity.manage.TabManageGoodsActivity;
import com.bm.zxjy.ui.activity.manage.TabManageOrderActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.IsLoginDialog;
import com.bm.zxjy.widget.MyProgressDialog;
import com.bm.zxjy.widget.ObservableScrollView;

/**
 * Implements every listener itself, so this fragment is the callback passed to the scroll view,
 * the click targets, Token and NetRequest.
 */
public class ManageFragment extends Fragment implements ScrollViewListener, View.OnClickListener, GetTokenSuccessListener,
		DataCallback {
	private ImageView iv_right;
	private TextView tv_center_text;
	private RelativeLayout rl_title;
	private ObservableScrollView scrollView;
	//订单，确认订单,昨日金额,客户数,产品数,留言
	private TextView tv_order_num, tv_confirmed_order_num, tv_yesterday_amount, tv_client_num, tv_goods_num,
			tv_message_num;
	private LinearLayout ll_one, ll_two, ll_three, ll_four, ll_five, ll_six;
	//产品管理，订单管理，留言管理，名片管理，客户管理，案例管理
	private LinearLayout ll_goods, ll_order, ll_message, ll_card, ll_client, ll_case;
	/**
	 * Set in tokenSuccess before genAppSign reads it; if DES encoding throws, it keeps its
	 * previous value, which is null on the first run.
	 */
	private String device_code;
	private NetRequest request;
	/**
	 * Sent as the request's type field and also folded into the signature; each key names a field
	 * of the response data that success shows.
	 */
	private String type = "cc,cm,ct,to,ug,ym";// cc,cm,ct,to,ug,ym确认订单量,留言 ,客户数,订单数,产品数,昨日金额
	/**
	 * Set once per request so that the value sent and the value signed are the same.
	 */
	private String timestamp;
	private BMApplication application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manage, container, false);
		application = (BMApplication) getActivity().getApplication();
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		tv_center_text = (TextView) view.findViewById(R.id.tv_center_text);
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
		tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
		tv_confirmed_order_num = (TextView) view.findViewById(R.id.tv_confirmed_order_num);
		tv_yesterday_amount = (TextView) view.findViewById(R.id.tv_yesterday_amount);
		tv_client_num = (TextView) view.findViewById(R.id.tv_client_num);
		tv_goods_num = (TextView) view.findViewById(R.id.tv_goods_num);
		tv_message_num = (TextView) view.findViewById(R.id.tv_message_num);
		ll_one = (LinearLayout) view.findViewById(R.id.ll_one);
		ll_two = (LinearLayout) view.findViewById(R.id.ll_two);
		ll_three = (LinearLayout) view.findViewById(R.id.ll_three);
		ll_four = (LinearLayout) view.findViewById(R.id.ll_four);
		ll_five = (LinearLayout) view.findViewById(R.id.ll_five);
		ll_six = (LinearLayout) view.findViewById(R.id.ll_six);
		ll_goods = (LinearLayout) view.findViewById(R.id.ll_goods);
		ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
		ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
		ll_client = (LinearLayout) view.findViewById(R.id.ll_client);
		ll_case = (LinearLayout) view.findViewById(R.id.ll_case);
		setOnclick();
		initData();
		return view;
	}

	/**
	 * Runs after setOnclick in onCreateView, once the views are bound; the starting look matches
	 * the y < 10 band of onScrollChanged.
	 */
	public void initData() {
		scrollView.setScrollViewListener(this);
		tv_center_text.setTextColor(getResources().getColor(R.color.white));
		iv_right.setImageDrawable(getResources().getDrawable(R.drawable.help_icn));
		rl_title.setBackgroundColor(getResources().getColor(R.color.white));
		// Alpha runs from 0 to 255, so 0 leaves the white background fully transparent over the
		// header image.
		rl_title.getBackground().setAlpha(0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs every time the fragment starts, so the counts reload on each return to this screen;
		// the token arrives in tokenSuccess because this fragment is passed as the listener.
		Token.getInstance().getToten(getActivity(), this, R.string.loading, false);
	}

	/**
	 * Must run after the findViewById calls in onCreateView, otherwise each view field would still
	 * be null.
	 */
	public void setOnclick() {
		iv_right.setOnClickListener(this);
		ll_one.setOnClickListener(this);
		ll_two.setOnClickListener(this);
		ll_four.setOnClickListener(this);
		ll_five.setOnClickListener(this);
		ll_six.setOnClickListener(this);
		ll_goods.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_card.setOnClickListener(this);
		ll_client.setOnClickListener(this);
		ll_case.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Summary tiles and menu rows share targets, so different ids can open the same activity,
		// such as TabManageOrderActivity for ll_one, ll_two and ll_order.
		switch (v.getId()) {
		case R.id.ll_one:// 订单
			Tools.T_Intent.startActivity(getActivity(), TabManageOrderActivity.class, null);
			break;
		case R.id.ll_two:// 确认订单量
			Tools.T_Intent.startActivity(getActivity(), TabManageOrderActivity.class, null);
			break;
		case R.id.ll_four:// 客户数
			Tools.T_Intent.startActivity(getActivity(), ManageClientActivity.class, null);
			break;
		case R.id.iv_right:// 帮助
			// The help URL ends with the user's domain, so without a user bean a toast is shown
			// and the case ends early.
			if (application.getUserBean() == null) {
				WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.no_user), 500);
				break;
			}
			Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class,
					getWeb(getString(R.string.my_help), ConstantApiUrl.PATH_HELP+application.getUserBean().domain));
			break;
		case R.id.ll_five:// 产品数
			Tools.T_Intent.startActivity(getActivity(), TabManageGoodsActivity.class, null);
			break;
		case R.id.ll_six:// 留言
			Tools.T_Intent.startActivity(getActivity(), TabLeaveMsgActivity.class, null);
			break;
		case R.id.ll_goods:
			Tools.T_Intent.startActivity(getActivity(), TabManageGoodsActivity.class, null);
			break;
		case R.id.ll_order:
			Tools.T_Intent.startActivity(getActivity(), TabManageOrderActivity.class, null);
			break;
		case R.id.ll_message:
			Tools.T_Intent.startActivity(getActivity(), TabLeaveMsgActivity.class, null);
			break;
		case R.id.ll_card:
			Tools.T_Intent.startActivity(getActivity(), NameCardActivity.class, null);
			break;
		case R.id.ll_client:
			Tools.T_Intent.startActivity(getActivity(), ManageClientActivity.class, null);
			break;
		case R.id.ll_case:
			Tools.T_Intent.startActivity(getActivity(), ManageCaseActivity.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// The plaintext joins the token, the fixed literal and the application's code, in that
			// order.
			device_code = DES.encode(ConstantApiUrl.DES_Key,
					token + "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created lazily and then reused across later onStart calls.
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("type", type);
		// Must come after device_code and timestamp are assigned, because genAppSign reads those
		// fields rather than parameters.
		params.put("sign", genAppSign());
		MyProgressDialog.setNet(1);
		// Tag 1 comes back as the tag in success and picks the count branch, and
		// ManageCountResponse is the type the reply is parsed into.
		request.httpPost("https://api.shopmanage.example/user/get_count", params, false, ManageCountResponse.class, 1, false,
				R.string.loading, getActivity());
	}

	private String genAppSign() {
		// Hashes device_code + timestamp + type + Sign_Key in that order; for example, device_code
		// "abc" and timestamp "123" give "abc123cc,cm,ct,to,ug,ym" followed by the key. A null
		// device_code becomes the text "null" in the concatenation.
		String appSign = MD5.getMessageDigest((device_code + timestamp + type + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}

	/**
	 * The flag is ignored, and every no-network case shows the same toast.
	 */
	@Override
	public void noNet(int flag) {
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_no), 500);
	}

	/**
	 * Nothing is done, so the count views keep whatever text they last showed.
	 */
	@Override
	public void noData(int flag) {

	}

	@Override
	public void faild(int flag, BaseResponse response) {
		// The constant is compared first, so a null error code does not throw; error code "10003"
		// opens the login dialog, and any other code shows the server's info text.
		if ("10003".equals(response.error)) {
			IsLoginDialog dialog = new IsLoginDialog(getActivity());
			dialog.showClearDialog();
		} else {
			WidgetTools.WT_Toast.showToast(getActivity(), response.info, 500);
		}
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		switch (tag) {
		case 1:// 管理首页
			ManageCountResponse response = (ManageCountResponse) baseResponse;
			// A null data block leaves every count view unchanged.
			if (response.data != null) {
				tv_order_num.setText(response.data.to);//总订单
				tv_confirmed_order_num.setText(response.data.cc);//确定订单
				tv_yesterday_amount.setText(response.data.ym);//昨日金额
				tv_client_num.setText(response.data.ct);//客户数
				tv_goods_num.setText(response.data.ug);//产品数
				tv_message_num.setText(response.data.cm);//留言
			}
			break;
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// There are three bands. When y is 0 to 9 the bar is transparent with white text, and when
		// y is 10 to 39 it has alpha 100 of 255. From 40 up it is opaque with black text and the
		// dark icon, and a negative y also takes this last branch; for example, y = 25 gives alpha
		// 100.
		if (y >= 0 && y < 10) {
			rl_title.getBackground().setAlpha(0);
			tv_center_text.setTextColor(getResources().getColor(R.color.white));
			iv_right.setImageDrawable(getResources().getDrawable(R.drawable.help_icn));
		} else if (10 <= y && y < 40) {
			rl_title.getBackground().setAlpha(100);
			tv_center_text.setTextColor(getResources().getColor(R.color.white));
			iv_right.setImageDrawable(getResources().getDrawable(R.drawable.help_icn));
		} else {
			tv_center_text.setTextColor(getResources().getColor(R.color.black));
			iv_right.setImageDrawable(getResources().getDrawable(R.drawable.help_black_icn));
			rl_title.getBackground().setAlpha(255);
		}
	}

	/**
	 * Wraps the title and URL in a WebBean, stored as a Serializable under
	 * IntentKeys.IntentTag.WEB, and returns the Bundle that is handed to startActivity as the
	 * extras for the launched activity.
	 */
	private Bundle getWeb(String title, String url) {
		Bundle bundle = new Bundle();
		WebBean webBean = new WebBean();
		webBean.title_name = title;
		webBean.url = url;
		bundle.putSerializable(IntentKeys.IntentTag.WEB, webBean);
		return bundle;
	}

}
