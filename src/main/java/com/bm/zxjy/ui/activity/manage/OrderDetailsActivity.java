/*
 * Shows one order's details. initData reads the order id from the launching intent and asks Token
 * for a token. tokenSuccess then encodes a device code, and requestDetail signs and posts the
 * detail request through NetRequest. The reply comes back through the DataCallback methods;
 * success with tag 1 fills the header views, picks the button labels from the status and adds one
 * row per goods item. The fields device_code and timestamp must be set before genSign reads them.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.OrderdetailsBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.manage.OrderDetailResponse;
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
 * <p>Title:OrderDetailsActivity</p>
 * <p>Description: 订单详细</p>
 * 
 */
public class OrderDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener, GetTokenSuccessListener, DataCallback {
	/**
	 * Order id taken from the intent extras; it is sent as a parameter and is also part of the
	 * signed string.
	 */
	private String id;
	/**
	 * Recomputed on every request, so the timestamp that is sent and the one that is signed are
	 * the same value.
	 */
	private String timestamp;
	/**
	 * Set in tokenSuccess. If DES.encode throws, the exception is printed and the field keeps its
	 * earlier value, which is null on the first call.
	 */
	private String device_code;

	// 获取token后要执行的请求
	private int net_tag;
	/**
	 * Created lazily in requestDetail and reused by later requests.
	 */
	private NetRequest request;
	private BMApplication application;

	private LinearLayout ll_goods_list;
	private TextView tv_order_num;
	private TextView tv_add_time;
	private TextView tv_amount;
	private TextView tv_pay_way;
	private TextView tv_reason;
	private TextView tv_address;
	private TextView tv_tel;
	private EditText et_ps;

	private Button bt_one;
	private Button bt_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_order_details);
	}

	@Override
	public void initView() {
		ll_goods_list = (LinearLayout) findViewById(R.id.ll_goods_list);

		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_add_time = (TextView) findViewById(R.id.tv_add_time);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		et_ps = (EditText) findViewById(R.id.et_ps);

		bt_one = (Button) findViewById(R.id.bt_one);
		bt_two = (Button) findViewById(R.id.bt_two);

		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.order_details);
		// The activity must be started with extras, because the result of getExtras() is used
		// without a null check.
		id = getIntent().getExtras().getString(IntentKeys.IntentTag.ID);

		// Records which request tokenSuccess should run once the token arrives; 1 is the only
		// value it handles.
		net_tag = 1;
		Token.getInstance().getToten(this, this, R.string.loading, true);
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
		default:
			break;
		}
	}

	@Override
	public void tokenSuccess(String token) {
		// 密钥加密的内容【token+密钥+设备号】
		try {
			// The encoded text is the token, then the fixed literal, then the application's code,
			// joined in that order with no separator.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token + "1234567812345678"
					+ application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 表单提交
		switch (net_tag) {
		case 1:
			requestDetail();
			break;
		default:
			break;
		}
	}

	// 请求订单详情
	private void requestDetail() {
		// Lazy creation, so a repeated detail request reuses the same NetRequest.
		if (request == null) {
			request = new NetRequest(this, this);
		}
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("id", id);
		// genSign reads device_code, id and timestamp from fields, so it must run after all three
		// are set above.
		params.put("sign", genSign());
		MyProgressDialog.setNet(1);
		// The tag 1 passed here is the tag success receives, which routes the reply to
		// setOrderInfo.
		request.httpPost("https://api.orderhost.example/order/get_detail", params, false,
				OrderDetailResponse.class, 1, true, R.string.loading, this);
	}

	private String genSign() {
		// The digest input is device_code + id + timestamp + Sign_Key with no separators. For
		// example, device code "D", id "7" and timestamp "100" give "D7100" followed by the key.
		// getBytes uses the platform default charset.
		String appSign = MD5
				.getMessageDigest((device_code + id + timestamp + ConstantApiUrl.Sign_Key)
						.getBytes());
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
		// Shows the server's info text from the failed response.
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
			OrderDetailResponse response = (OrderDetailResponse) baseResponse;
			// A reply with null data leaves every view as it was.
			if (response.data != null) {
				setOrderInfo(response.data);
			}
			break;
		default:
			break;
		}

	}

	private void setOrderInfo(OrderdetailsBean bean) {
		tv_order_num.setText(bean.order_num);
		// add_time is treated as seconds and scaled to milliseconds in long arithmetic, so
		// 1500000000 becomes 1500000000000 before formatting.
		tv_add_time.setText(DateUtil.getTimeThree(bean.add_time * 1000l));
		tv_amount.setText(bean.amount + "元");
		tv_reason.setText(bean.name);
		tv_address.setText(bean.address);
		tv_tel.setText(bean.tel);

		// Only status 0 and status 5 relabel the buttons; any other value keeps the labels from
		// the layout.
		if (bean.ststus == 0) {
			bt_one.setText("确认订单");
			bt_two.setText("取消订单");
		} else if (bean.ststus == 5) {
			bt_one.setText("交易完成");
			bt_two.setText("取消订单");
		}

		// The container is not cleared first, so calling setOrderInfo twice would append a second
		// set of rows.
		addGoods(ll_goods_list, bean);
	}

	private void addGoods(LinearLayout ll_goods_list, OrderdetailsBean item) {
		// A null or empty item array adds no rows.
		if (item.items == null || item.items.length <= 0) {
			return;
		}
		for (int i = 0; i < item.items.length; i++) {
			// Each row is inflated without a parent and is attached by the addView at the end of
			// the loop.
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_order_goods_details, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_is_stockout = (TextView) view
					.findViewById(R.id.tv_is_stockout);
			// The stock-out label is hidden on every row of this screen.
			tv_is_stockout.setVisibility(View.GONE);

			tv_num.setText(item.items[i].item_num);
			tv_title.setText(item.items[i].name);
			tv_content.setText("");
			tv_price.setText("￥" + item.items[i].price);

			// Only the first comma-separated entry is loaded, so "a.jpg,b.jpg" loads PATH_GOODS_IV
			// + "a.jpg". An empty string skips loading and leaves the image view as it is in the
			// layout.
			if (!item.items[i].pics.isEmpty()) {
				ImageLoader.getInstance().displayImage(
						ConstantApiUrl.PATH_GOODS_IV + item.items[i].pics.split(",")[0], iv,
						ImageUtil.getImageOptions(0));
			}

			ll_goods_list.addView(view);
		}
	}

}
