/*
 * Shows the signed-in user's profile page and refreshes it from the server every time the fragment
 * starts. onStart asks Token for a token and passes this fragment as the listener. tokenSuccess
 * then derives an encrypted device code, and request() posts it with a timestamp and an MD5
 * signature under tag 1. For tag 1, success decodes the reply into a UserBean, stores it on
 * BMApplication and fills the header views through setUserInfo. Taps go through onClick. Until the
 * application holds a user, a tap only shows a toast; after that it opens the matching activity,
 * or a WebViewActivity whose extras are built by getWeb.
 */
package com.bm.zxjy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.UserBean;
import com.bm.zxjy.bean.WebBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.my.MyResponse;
import com.bm.zxjy.ui.activity.WebViewActivity;
import com.bm.zxjy.ui.activity.my.MyAboutActivity;
import com.bm.zxjy.ui.activity.my.MyCertificationActivity;
import com.bm.zxjy.ui.activity.my.MyInfoEditActivity;
import com.bm.zxjy.ui.activity.my.MyIntroduceActivity;
import com.bm.zxjy.ui.activity.my.MyMsgTemplateActivity;
import com.bm.zxjy.ui.activity.my.MyPromotionActivity;
import com.bm.zxjy.ui.activity.my.PromotionRecordActivity;
import com.bm.zxjy.ui.activity.my.TabVoucherCenterActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.utils.image.ImageUtil;
import com.bm.zxjy.widget.IsVipDialog;
import com.bm.zxjy.widget.MyProgressDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One object plays three roles: the click handler for every tappable row, the receiver of the
 * token callback, and the DataCallback for the user-info request, so every step of the refresh
 * comes back here.
 */
public class MyFragment extends Fragment implements OnClickListener,GetTokenSuccessListener,DataCallback {
	
	private ImageView iv_right;
	private TextView tv_vip,tv_username,tv_money,tv_expire_time;
	private ImageView iv_head;
	private Button btn_voucher,btn_certification;
	/** 个人信息*/
	private LinearLayout ll_my_info;
	/** 第一排 */
	private LinearLayout ll_ww,ll_wd,ll_bk;
	/** 第二排 */
	private RelativeLayout rl_my_promote,rl_my_promote_rewards,rl_my_promote_rule;
	private RelativeLayout rl_my_introduce,rl_my_msg,rl_my_photo;
	/** 第三排 */
	private RelativeLayout rl_my_wb,rl_my_recharge,rl_help,rl_about;
	
	/**
	 * Holds the current UserBean. onClick reads it to gate navigation and to build URLs from its
	 * domain, and success replaces it with the freshly fetched user.
	 */
	private BMApplication application;
	
	/**
	 * Created lazily on the first request and then reused for every later refresh.
	 */
	private NetRequest request;
	/**
	 * Set by request() just before signing, and genAppSign reads this field, so the timestamp that
	 * is sent and the one that is signed are the same string.
	 */
	private String timestamp;
	/**
	 * Encrypted device code produced in tokenSuccess; it is sent as a parameter and is also the
	 * first part of the signed text.
	 */
	private String device_code;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_my, container, false);
		application = (BMApplication) getActivity().getApplication();
		iv_right=(ImageView)view.findViewById(R.id.iv_right);
		tv_vip = (TextView) view.findViewById(R.id.tv_vip);
		tv_username=(TextView)view.findViewById(R.id.tv_names);
		tv_money=(TextView)view.findViewById(R.id.tv_money);
		tv_expire_time=(TextView)view.findViewById(R.id.tv_expire_time);
		
		iv_head=(ImageView)view.findViewById(R.id.iv_head);
		btn_voucher=(Button)view.findViewById(R.id.bt_voucher);
		btn_certification=(Button)view.findViewById(R.id.bt_certification);
		ll_my_info=(LinearLayout)view.findViewById(R.id.ll_my_info);
		
		ll_ww = (LinearLayout) view.findViewById(R.id.ll_my_ww);
		ll_wd = (LinearLayout) view.findViewById(R.id.ll_my_wd);
		ll_bk = (LinearLayout) view.findViewById(R.id.ll_my_bk);
		
		rl_my_promote = (RelativeLayout) view.findViewById(R.id.rl_my_promote);
		rl_my_promote_rewards = (RelativeLayout) view.findViewById(R.id.rl_my_promote_rewards);  
		rl_my_promote_rule = (RelativeLayout) view.findViewById(R.id.rl_my_promote_rule);
		
		rl_my_introduce = (RelativeLayout) view.findViewById(R.id.rl_my_introduce);
		rl_my_msg = (RelativeLayout) view.findViewById(R.id.rl_my_msg);
		rl_my_photo = (RelativeLayout) view.findViewById(R.id.rl_my_photo);
		
		rl_my_wb = (RelativeLayout) view.findViewById(R.id.rl_my_wb);
		rl_my_recharge = (RelativeLayout) view.findViewById(R.id.rl_my_recharge);
		rl_help = (RelativeLayout) view.findViewById(R.id.rl_my_help);
		rl_about = (RelativeLayout) view.findViewById(R.id.rl_my_about);
		
		// Listeners are wired only after every view has been looked up, because setOnclick
		// dereferences each of these fields.
		setOnclick();
		initData();
		return view;
	}
	
	/**
	 * Left empty; the profile views are filled only when the server reply arrives in success.
	 */
	public void initData(){
		
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only on creation, so coming back to this page fetches the
		// profile again. Because this fragment is the GetTokenSuccessListener passed here, the
		// refresh continues in tokenSuccess.
		Token.getInstance().getToten(getActivity(), this,R.string.loading,false);
	}
	
	
	public void setOnclick(){
		iv_right.setOnClickListener(this);
		ll_my_info.setOnClickListener(this);
		btn_voucher.setOnClickListener(this);
		btn_certification.setOnClickListener(this);
		
		ll_ww.setOnClickListener(this);
		ll_wd.setOnClickListener(this);
		ll_bk.setOnClickListener(this);
		
		rl_my_promote.setOnClickListener(this);
		rl_my_promote_rewards.setOnClickListener(this);
		rl_my_promote_rule.setOnClickListener(this);
		
		rl_my_introduce.setOnClickListener(this);
		rl_my_msg.setOnClickListener(this);
		rl_my_photo.setOnClickListener(this);
		
		rl_my_wb.setOnClickListener(this);
		rl_my_recharge.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_about.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// With no stored user nothing opens, since several targets append the user's domain to a
		// URL and the certification check reads is_vip; the no-user toast is shown instead.
		if(application.getUserBean() == null){
			WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.no_user), 500);
		}else{
			switch (v.getId()) {
			case R.id.iv_right:
				// The help page URL is PATH_HELP with the user's domain appended; the help row
				// below builds the same URL.
				Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_help),ConstantApiUrl.PATH_HELP+application.getUserBean().domain));
				break;
			case R.id.ll_my_info:
				Tools.T_Intent.startActivity(getActivity(), MyInfoEditActivity.class, null);
				break;
			
			
			case R.id.bt_voucher:
				Tools.T_Intent.startActivity(getActivity(), TabVoucherCenterActivity.class, null);
				break;
			case R.id.bt_certification:
				// A user whose is_vip is 0 gets IsVipDialog instead of the certification screen;
				// setUserInfo also gives this button the bt_hui_bg background for such users.
				if(application.getUserBean().is_vip == 0){
					IsVipDialog dialog = new IsVipDialog(getActivity());
					dialog.showClearDialog();
				}else{
					Tools.T_Intent.startActivity(getActivity(), MyCertificationActivity.class, null);
				}
				
				break;
			case R.id.ll_my_ww:
				// These rows open a fixed portal address that does not depend on the user, and
				// only their titles differ.
				Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_ww),"http://www.app-portal.example/"));
				break;
			case R.id.ll_my_wd:
				Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_wd),"http://www.app-portal.example/"));
				break;
			case R.id.ll_my_bk:
				Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_bk),"http://www.app-portal.example/"));
				break;
			
			case R.id.rl_my_promote:
				Tools.T_Intent.startActivity(getActivity(), MyPromotionActivity.class, null);
				break;
			case R.id.rl_my_promote_rewards:
				Tools.T_Intent.startActivity(getActivity(), PromotionRecordActivity.class, null);
				break;
			case R.id.rl_my_promote_rule:
				Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_promote_rule),"http://www.app-portal.example/"));
				break;
			
			case R.id.rl_my_introduce:
				Tools.T_Intent.startActivity(getActivity(), MyIntroduceActivity.class, null);
				break;
			case R.id.rl_my_photo:
				Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_photo),ConstantApiUrl.PATH_HELP+application.getUserBean().domain));
				break;
				
			case R.id.rl_my_wb:
				Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_wb),"http://www.app-portal.example/"));
				break;
				
			case R.id.rl_my_msg:
				Tools.T_Intent.startActivity(getActivity(), MyMsgTemplateActivity.class, null);
				break;
			
			case R.id.rl_my_recharge:
				// The recharge row opens the same voucher center screen as the voucher button in
				// the header.
				Tools.T_Intent.startActivity(getActivity(), TabVoucherCenterActivity.class, null);
				break;
			case R.id.rl_my_help:
				Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_help),ConstantApiUrl.PATH_HELP+application.getUserBean().domain));
				break;
			case R.id.rl_my_about:
				Tools.T_Intent.startActivity(getActivity(), MyAboutActivity.class, null);
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// The plain text is the token, then a fixed 16-character string, then the
			// application's code, all encrypted with DES_Key. If encoding throws, the trace is
			// printed, device_code keeps its previous value, and request() still runs.
			device_code =DES.encode(ConstantApiUrl.DES_Key, token+"1234567812345678"+application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		request();
	}
	
	private void request() {
		if (request == null) {
			request = new NetRequest(getActivity(), this);
		}
		// Recomputed on every call so each request carries a fresh timestamp. It must be assigned
		// before genAppSign is called below, because the sign is built from this field.
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("sign", genAppSign());
		MyProgressDialog.setNet(1);
		// Tag 1 is the value success switches on to treat this reply as a MyResponse.
		request.httpPost("https://api.app-portal.example/user/get_user_info",params, false, MyResponse.class,1,false,R.string.loading,getActivity());
	}
	
	private String genAppSign(){
		// The signed text is device_code, then timestamp, then Sign_Key, joined with no
		// separators. The device_code and timestamp parameters sent must be exactly the values
		// concatenated here.
		String	appSign= MD5.getMessageDigest((device_code+timestamp+ConstantApiUrl.Sign_Key).getBytes());//客户端对以上数据进行md5加密所得
				return appSign;
	}

	@Override
	public void noNet(int flag) {
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_no), 500);
	}

	/**
	 * No-data replies are ignored and leave the header as it was.
	 */
	@Override
	public void noData(int flag) {
		
	}

	@Override
	public void faild(int flag, BaseResponse response) {
		// Any failure shows the server's info text except error code 10003, which shows nothing.
		// Calling equals on the literal also copes with a null error field.
		if(!"10003".equals(response.error)){
			WidgetTools.WT_Toast.showToast(getActivity(), response.info, 500);
		}
		
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		MyResponse response;
		switch (tag) {
		case 1:
			response = (MyResponse) baseResponse;
			// A reply without data is treated like having no user: only the no-user toast appears
			// and the stored user is left untouched.
			if(response.data != null){
				// The user record arrives DES-encrypted in data.info under the same DES_Key used
				// for the device code. It is decoded to JSON text before Gson maps it onto
				// UserBean.
				String info=DES.decodeValue(ConstantApiUrl.DES_Key,response.data.info);
				Gson gson =new Gson();
				UserBean userBean = gson.fromJson(info,UserBean.class);
				// logout is called before setUser, so the freshly fetched bean takes the place of
				// whatever user the application held.
				application.logout();
				application.setUser(userBean);
				setUserInfo(userBean);
			}else{
				WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.no_user), 500);
			}
			break;

		default:
			break;
		}
	}
	
	
	private void setUserInfo(UserBean bean){
		tv_username.setText(bean.name);
		tv_money.setText(bean.money+"元");
		// A lock_time of zero or less shows the not-yet-activated text. Larger values are scaled
		// from seconds to milliseconds with a long multiplier, so 1,500,000,000 becomes
		// 1,500,000,000,000, which a 32-bit product could not hold.
		if(bean.lock_time <= 0){
			tv_expire_time.setText("未开通");
		}else{
			tv_expire_time.setText(DateUtil.getTime(bean.lock_time*1000L));
		}
		
		ImageLoader.getInstance().displayImage(bean.upic, iv_head , ImageUtil.getCircleImageOptions());
		// When is_vip is 0, the voucher button invites opening a membership in white text, the VIP
		// badge is hidden and certification gets bt_hui_bg. Any other value shows the renew label
		// with the selected tab color, shows the badge and gives certification the active
		// background.
		if(bean.is_vip == 0){
			btn_voucher.setText("开通会员");
			btn_voucher.setTextColor(getResources().getColor(R.color.white));
			btn_voucher.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_send_code_bg));
			tv_vip.setVisibility(View.GONE);
			btn_certification.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_hui_bg));
		}else{
			btn_voucher.setText("立即续费");
			btn_voucher.setTextColor(getResources().getColor(R.color.tab_color_selected));
			btn_voucher.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_with_blue));
			tv_vip.setVisibility(View.VISIBLE);
			btn_certification.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_send_code_bg));
		}
	}
	
	
	/**
	 * Packs the title and URL into a WebBean stored under IntentKeys.IntentTag.WEB, and the result
	 * is passed as the extras when WebViewActivity is started.
	 */
	private Bundle getWeb(String title,String url){
		Bundle bundle=new Bundle();
		WebBean webBean=new WebBean();
		webBean.title_name=title;
		webBean.url=url;
		bundle.putSerializable(IntentKeys.IntentTag.WEB, webBean);
		return bundle;
	}
}
