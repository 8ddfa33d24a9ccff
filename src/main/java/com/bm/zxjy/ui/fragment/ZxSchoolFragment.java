/*
 * Shows the school screen's title bar and six tiles, and opens a different screen for each tile or
 * for the help icon. onCreateView looks up every view, then attaches this fragment as the click
 * listener, then sets the title text. The tiles open their activities with no extras. The help
 * icon first needs a logged-in user, then opens a web view whose page address ends with that
 * user's domain.
 */
package com.bm.zxjy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bm.zxjy.ui.activity.zxschool.TabCareerBibleActivity;
import com.bm.zxjy.ui.activity.zxschool.TabFAQActivity;
import com.bm.zxjy.ui.activity.zxschool.TabLatestNewsActivity;
import com.bm.zxjy.ui.activity.zxschool.TabProductManualActivity;
import com.bm.zxjy.ui.activity.zxschool.ZxBookActivity;
import com.bm.zxjy.ui.activity.zxschool.ZxProductActivity;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;

public class ZxSchoolFragment extends Fragment implements View.OnClickListener {

	private BMApplication application;
	
	private TextView tv_center_text;
	private ImageView iv_right_help;

	private LinearLayout tab_one, tab_two, tab_three, tab_four, tab_five,
			tab_six;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zxschool, container,
				false);
		
		// Kept so onClick can check for a logged-in user and read that user's domain.
		application = (BMApplication) getActivity().getApplication();

		tv_center_text = (TextView) view.findViewById(R.id.tv_center_text);
		iv_right_help = (ImageView) view.findViewById(R.id.iv_right);
		tab_one = (LinearLayout) view.findViewById(R.id.ll_zx_tab_one);
		tab_two = (LinearLayout) view.findViewById(R.id.ll_zx_tab_two);
		tab_three = (LinearLayout) view.findViewById(R.id.ll_zx_tab_three);
		tab_four = (LinearLayout) view.findViewById(R.id.ll_zx_tab_four);
		tab_five = (LinearLayout) view.findViewById(R.id.ll_zx_tab_five);
		tab_six = (LinearLayout) view.findViewById(R.id.ll_zx_tab_six);

		// Must run after the lookups above, because setOnclick uses every view field it registers.
		setOnclick();
		initData();
		return view;
	}

	public void initData() {
		tv_center_text.setText(R.string.zxschool_title);
	}

	public void setOnclick() {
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
		switch (v.getId()) {
		// Without a user bean, a toast is shown and the case ends early, so getUserBean().domain
		// below is never read on null.
		case R.id.iv_right:
			if (application.getUserBean() == null) {
				WidgetTools.WT_Toast.showToast(getActivity(), getString(R.string.no_user), 500);
				break;
			}
			// The help address is ConstantApiUrl.PATH_HELP with the user's domain appended, and it
			// is shown under the my_help title.
			Tools.T_Intent.startActivity(getActivity(), WebViewActivity.class,
					getWeb(getString(R.string.my_help),
							ConstantApiUrl.PATH_HELP + application.getUserBean().domain));
			break;
		case R.id.ll_zx_tab_one:// 知享精选
			Tools.T_Intent.startActivity(getActivity(), ZxProductActivity.class,
					null);
			break;
		case R.id.ll_zx_tab_two:// 产品手册
			Tools.T_Intent.startActivity(getActivity(),
					TabProductManualActivity.class, null);
			break;
		case R.id.ll_zx_tab_three:// 职业圣经
			Tools.T_Intent.startActivity(getActivity(), TabCareerBibleActivity.class,
					null);
			break;
		case R.id.ll_zx_tab_four:// 培训教材
			Tools.T_Intent.startActivity(getActivity(), ZxBookActivity.class, null);
			break;
		case R.id.ll_zx_tab_five:// 最新资讯
			Tools.T_Intent.startActivity(getActivity(), TabLatestNewsActivity.class,
					null);
			break;
		case R.id.ll_zx_tab_six:// 常见问题
			Tools.T_Intent.startActivity(getActivity(), TabFAQActivity.class, null);
			break;
		default:
			break;
		}
	}
	/**
	 * Packs a title and address into a WebBean and stores it as a Serializable under
	 * IntentKeys.IntentTag.WEB; the bundle is passed as the started activity's extras.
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
