/*
 * Three-tab goods screen that puts three fragments in a ViewPager under a header of three
 * switches. Clicks move the pager, and the page-selected callback restyles the header through
 * setSwitch. Each fragment gets this activity as its GoodsNumListener and reports a count through
 * setGoodsNum with tag 1, 2 or 3. That call rewrites the matching tab title with the count in
 * brackets. setSwitch changes only colors and underlines, so the counts stay shown when tabs
 * change.
 */
package com.bm.zxjy.ui.activity.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.ViewPageAdapter;
import com.bm.zxjy.listeners.GoodsNumListener;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.ui.fragment.manage.GoodsCenterFragment;
import com.bm.zxjy.ui.fragment.manage.GoodsLeftFragment;
import com.bm.zxjy.ui.fragment.manage.GoodsRightFragment;

import java.util.ArrayList;

public class TabManageGoodsActivity extends BaseFragmentActivity implements
		View.OnClickListener, GoodsNumListener {
	private ViewPager viewPager;
	private RelativeLayout switchLeft;
	private TextView left_text;
	private TextView left_line;
	private RelativeLayout switchCenter;
	private TextView center_text;
	private TextView center_line;
	private RelativeLayout switchRight;
	private TextView right_text;
	private TextView right_line;

	/**
	 * Each fragment reports its count to setGoodsNum through the listener set in initView.
	 */
	private GoodsLeftFragment leftFragment;
	private GoodsCenterFragment centerFragment;
	private GoodsRightFragment rightFragment;
	
	/**
	 * List order fixes the page index: 0 is left, 1 is center and 2 is right, matching onClick,
	 * onPageSelected and setSwitch.
	 */
	private ArrayList<Fragment> viewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_switch_three);
	}

	@Override
	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		switchLeft = (RelativeLayout) findViewById(R.id.switch_three_one);
		switchCenter = (RelativeLayout) findViewById(R.id.switch_three_two);
		switchRight = (RelativeLayout) findViewById(R.id.switch_three_three);
		left_text = (TextView) findViewById(R.id.switch_three_one_text);
		left_line = (TextView) findViewById(R.id.switch_three_one_line);
		center_text = (TextView) findViewById(R.id.switch_three_two_text);
		center_line = (TextView) findViewById(R.id.switch_three_two_line);
		right_text = (TextView) findViewById(R.id.switch_three_three_text);
		right_line = (TextView) findViewById(R.id.switch_three_three_line);

		viewList = new ArrayList<Fragment>();
		leftFragment = new GoodsLeftFragment();
		centerFragment = new GoodsCenterFragment();
		rightFragment = new GoodsRightFragment();

		viewList.add(leftFragment);
		viewList.add(centerFragment);
		viewList.add(rightFragment);
		// A limit of 2 with three pages keeps every page alive. Switching tabs then does not
		// destroy a fragment, and each fragment's view exists without its tab being visited first.
		viewPager.setOffscreenPageLimit(2);
		
		// The listeners are set before initAdapter hands the fragments to the pager, so each
		// fragment already holds its listener when it is attached.
		leftFragment.setListener(this);
		centerFragment.setListener(this);
		rightFragment.setListener(this);

		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.manage_tab_7);
		// The header starts with the first tab selected to match page 0. Tab titles keep their
		// layout text until setGoodsNum replaces them.
		setSwitch(R.id.switch_three_one);
	}

	@Override
	public void setClick() {
		switchLeft.setOnClickListener(this);
		switchCenter.setOnClickListener(this);
		switchRight.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
		viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), viewList));
		viewPager.setCurrentItem(0);
		// Translates the page position into the matching switch id, so the header follows swipes
		// as well as clicks.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 翻页事件
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					setSwitch(R.id.switch_three_one);
					break;
				case 1:
					setSwitch(R.id.switch_three_two);
					break;
				case 2:
					setSwitch(R.id.switch_three_three);
					break;
				}
			}

			// 滚动事件
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// 状态改变
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the pager moves here; the header is restyled in onPageSelected.
		switch (v.getId()) {
		case R.id.switch_three_one:
			viewPager.setCurrentItem(0);
			break;
		case R.id.switch_three_two:
			viewPager.setCurrentItem(1);
			break;
		case R.id.switch_three_three:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	// 切换顶部标题
	private void setSwitch(int id) {
		// Each case gives one tab the selected color and a visible underline and greys the other
		// two. INVISIBLE keeps the spacing stable; unknown ids leave the header unchanged.
		switch (id) {
		case R.id.switch_three_one:
			left_text.setTextColor(getResources().getColor(
					R.color.tab_color_selected));
			left_line.setVisibility(View.VISIBLE);

			center_text.setTextColor(getResources().getColor(
					R.color.tab_color_hui));
			center_line.setVisibility(View.INVISIBLE);

			right_text.setTextColor(getResources().getColor(
					R.color.tab_color_hui));
			right_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.switch_three_two:
			left_text.setTextColor(getResources()
					.getColor(R.color.tab_color_hui));
			left_line.setVisibility(View.INVISIBLE);

			center_text.setTextColor(getResources().getColor(
					R.color.tab_color_selected));
			center_line.setVisibility(View.VISIBLE);

			right_text.setTextColor(getResources().getColor(
					R.color.tab_color_hui));
			right_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.switch_three_three:

			left_text.setTextColor(getResources()
					.getColor(R.color.tab_color_hui));
			left_line.setVisibility(View.INVISIBLE);

			center_text.setTextColor(getResources().getColor(
					R.color.tab_color_hui));
			center_line.setVisibility(View.INVISIBLE);

			right_text.setTextColor(getResources().getColor(
					R.color.tab_color_selected));
			right_line.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void setGoodsNum(int count, int tag) {
		// The tag picks the tab: 1 is left, 2 is center and 3 is right. For example, count 5 with
		// tag 2 shows the on-sell string followed by "(5)". The title is rebuilt from the string
		// resource each time, so repeated calls replace the count rather than add to it. Other
		// tags are ignored.
		switch (tag) {
		case 1:
			left_text.setText(getString(R.string.goods_recommend)+"("+count+")");
			break;
		case 2:
			center_text.setText(getString(R.string.goods_onsell)+"("+count+")");
			break;
		case 3:
			right_text.setText(getString(R.string.goods_sold_out)+"("+count+")");
			break;
		default:
			break;
		}
	}

}
