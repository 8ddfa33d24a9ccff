/*
 * Shows the plaza page: a titled grid of six tabs plus a help icon. A tap opens either
 * ClientDemandActivity or a WebViewActivity, and most of those pages use a ConstantApiUrl path
 * followed by the current user's domain. onCreateView looks up the views, then setOnclick
 * registers this fragment on each of them, then initData sets the title. The user on BMApplication
 * is read at tap time, so each tap reflects whoever is signed in at that moment.
 */
package com.bm.zxjy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.WebBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.activity.WebViewActivity;
import com.bm.zxjy.ui.activity.plaza.ClientDemandActivity;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;

public class PlazaFragment extends Fragment implements OnClickListener{
	
	private TextView tv_center_text;
	private ImageView iv_right_help;
	/** tab 信息*/
	private LinearLayout tab_one,tab_two,tab_three,tab_four,tab_five,tab_six;
	
	/**
	 * Read in onClick only, both for the signed-in check and for the domain appended to URLs.
	 */
	private BMApplication application;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_plaza, container, false);
		application = (BMApplication) getActivity().getApplication();
		tv_center_text=(TextView)view.findViewById(R.id.tv_center_text);
		iv_right_help=(ImageView)view.findViewById(R.id.iv_right);
		
		tab_one = (LinearLayout) view.findViewById(R.id.ll_plaza_tab_one);
		tab_two = (LinearLayout) view.findViewById(R.id.ll_plaza_tab_two);
		tab_three = (LinearLayout) view.findViewById(R.id.ll_plaza_tab_three);
		tab_four = (LinearLayout) view.findViewById(R.id.ll_plaza_tab_four);
		tab_five = (LinearLayout) view.findViewById(R.id.ll_plaza_tab_five);
		tab_six = (LinearLayout) view.findViewById(R.id.ll_plaza_tab_six);
		
		
		
		setOnclick();
		initData();
		return view;
	}
	
	public void initData(){
		tv_center_text.setText(getString(R.string.plaza_title));
		
	}
	
	public void setOnclick(){
		iv_right_help.setOnClickListener(this);
		
		tab_one.setOnClickListener(this);
		tab_two.setOnClickListener(this);
		tab_three.setOnClickListener(this);
		tab_four.setOnClickListener(this);
		tab_five.setOnClickListener(this);
		tab_six.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		// the web pages need the user's domain
		if (application.getUserBean() == null && v.getId() != R.id.ll_plaza_tab_four && v.getId() != R.id.ll_plaza_tab_five) {
			WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.no_user), 500);
			return;
		}
		switch (v.getId()) {
		case R.id.iv_right:
			Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.my_help),ConstantApiUrl.PATH_HELP+application.getUserBean().domain));
			break;
		case R.id.ll_plaza_tab_one:
			// Each domain-based tab follows one pattern: tab one, for example, opens PATH_SR
			// followed by the domain, and tabs two, three and six swap in PATH_MALL, PATH_DM and
			// PATH_SNS.
			Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.plaza_tab_one),ConstantApiUrl.PATH_SR+application.getUserBean().domain));
			break;
		case R.id.ll_plaza_tab_two:
			Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.plaza_tab_two),ConstantApiUrl.PATH_MALL+application.getUserBean().domain));
			break;
		
		case R.id.ll_plaza_tab_three:
			Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.plaza_tab_three),ConstantApiUrl.PATH_DM+application.getUserBean().domain));
			break;
		case R.id.ll_plaza_tab_four:
			// The client demand screen is opened with no extras and needs no signed-in user.
			Tools.T_Intent.startActivity(getActivity(), ClientDemandActivity.class, null);
			break;
		
		case R.id.ll_plaza_tab_five:
			Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.plaza_tab_five),"http://www.app-portal.example/"));
			break;
		case R.id.ll_plaza_tab_six:
			Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class, getWeb(getString(R.string.plaza_tab_six),ConstantApiUrl.PATH_SNS+application.getUserBean().domain));
			break;

		default:
			break;
		}
	}
	/**
	 * Uses the same packing as the profile page's helper: the title and URL go into a WebBean
	 * under IntentKeys.IntentTag.WEB for WebViewActivity.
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
