/*
 * Shows one case read-only: initView looks up the views and calls initData, which reads the
 * CaseBean serialized into the launching intent, fills the text fields and hands the bean to
 * addIv. addIv inflates one picture tile per entry of the bean's picture array and appends each to
 * ll_iv. Tile size is derived from the screen width that initData stores in point, so initData
 * must run before addIv. onDestroy detaches the tiles again.
 */
package com.bm.zxjy.ui.activity.manage;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.bean.CaseImgBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.image.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 案例详情 */

public class ManageCaseDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LinearLayout ll_iv;
	/**
	 * Name, sex and age get a full-width colon prefix because their labels sit beside them in the
	 * layout; the longer text fields are set unprefixed.
	 */
	private TextView tv_name, tv_sex, tv_age, tv_personal_details,
			tv_tone_way, tv_tone_analyze, tv_testimonials;
	private View view;
	private Point point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_manage_case_details);
	}

	@Override
	public void initView() {
		ll_iv = (LinearLayout) findViewById(R.id.ll_iv);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_personal_details = (TextView) findViewById(R.id.tv_personal_details);
		tv_tone_way = (TextView) findViewById(R.id.tv_tone_way);
		tv_tone_analyze = (TextView) findViewById(R.id.tv_tone_analyze);
		tv_testimonials = (TextView) findViewById(R.id.tv_testimonials);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.case_details_title);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		point = new Point();
		// Fills point with the display size in pixels; only point.x is used, to size the picture
		// tiles.
		wm.getDefaultDisplay().getSize(point);
		CaseBean caseBean = (CaseBean) getIntent().getExtras()
				.getSerializable(IntentKeys.IntentTag.CASE);
		tv_name.setText("：" + caseBean.name);
		tv_sex.setText("：" + caseBean.sex);
		tv_age.setText("：" + caseBean.age);
		tv_personal_details.setText(caseBean.statement);
		tv_tone_way.setText(caseBean.method);
		tv_tone_analyze.setText(caseBean.analyse);
		tv_testimonials.setText(caseBean.feel);

		addIv(caseBean);

	}

	/** 添加照片 */
	private void addIv(CaseBean caseBean) {

		CaseImgBean[] imgList = caseBean.list_pics;
		// Each tile is half the screen width minus 40 px, and its height is x / 4 * 3 in integer
		// steps. With a 1080 px screen, x = 500 and the height is 125 * 3 = 375; with 1078 px, x =
		// 499 and the height is 124 * 3 = 372.
		int x = point.x / 2 - 40;
		// With an empty picture array no tiles are added and the container stays empty.
		if (imgList.length > 0) {
			for (int i = 0; i < imgList.length; i++) {
				view = LayoutInflater.from(this).inflate(R.layout.item_case_iv,
						null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv);
				TextView tv_wather = (TextView) view.findViewById(R.id.tv_wather);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(x, x / 4 * 3);
				params.setMargins(20, 0, 20, 0);
				iv.setLayoutParams(params);
				// Paths that already start with "http" (including https) are loaded as given; any
				// other path is treated as relative and prefixed with PATH_ANLIIV.
				if (imgList[i].picurl.startsWith("http")) {
					ImageLoader.getInstance().displayImage(imgList[i].picurl,
							iv, ImageUtil.getImageOptions(0));
				} else {
					ImageLoader.getInstance().displayImage(
							ConstantApiUrl.PATH_ANLIIV + imgList[i].picurl, iv,
							ImageUtil.getImageOptions(0));
				}
				// The caption is shown only for a non-null, non-empty description; GONE makes an
				// uncaptioned tile take no space for the caption.
				if (imgList[i].picdes != null && !imgList[i].picdes.equals("")) {
					tv_wather.setVisibility(View.VISIBLE);
					tv_wather.setText(imgList[i].picdes);
				} else {
					tv_wather.setVisibility(View.GONE);
				}
				ll_iv.addView(view);
			}
		}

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
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference to the last inflated tile and removes every tile from the container.
		view = null;
		ll_iv.removeAllViews();
	}
}
