/*
 * Shows a two-tab voucher screen: a ViewPager holds a left and a right fragment, and two header
 * tabs mirror which page is shown. Tapping a tab only moves the pager, and the page-change
 * listener calls setSwitch, which highlights that tab's text and shows its underline while dimming
 * the other. initView must fill viewList before initAdapter hands it to the pager adapter.
 * initData marks the left tab as selected up front, because the listener is attached only after
 * setCurrentItem(0) and so gets no event for the first page.
 */
package com.bm.zxjy.ui.activity.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.ViewPageAdapter;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.ui.fragment.my.VoucherCenterLeftFragment;
import com.bm.zxjy.ui.fragment.my.VoucherCenterRightFragment;

import java.util.ArrayList;

/**
 * @Description: 个人中心 - 代金券中心
 *
 */
public class TabVoucherCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout switchLeft, switchRight;
	
	private TextView left_text, left_line, right_text, right_line;

	private ViewPager viewPager;

	/**
	 * List order fixes the page index, 0 for left and 1 for right, which onClick and
	 * onPageSelected both rely on.
	 */
	private ArrayList<Fragment> viewList;
	private VoucherCenterLeftFragment leftFragment;
	private VoucherCenterRightFragment rightFragment;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_switch_two);
	}

	@Override
	public void initView() {
		
		viewPager=(ViewPager)findViewById(R.id.pager);
		switchLeft=(RelativeLayout) findViewById(R.id.switch_two_left);
		switchRight=(RelativeLayout) findViewById(R.id.switch_two_right);
		left_text=(TextView) findViewById(R.id.switch_two_left_text);
		left_line=(TextView) findViewById(R.id.switch_two_left_line);
		right_text=(TextView) findViewById(R.id.switch_two_right_text);
		right_line=(TextView) findViewById(R.id.switch_two_right_line);
		
		viewList=new ArrayList<Fragment>();
		leftFragment=new VoucherCenterLeftFragment();
		rightFragment=new VoucherCenterRightFragment();
		viewList.add(leftFragment);
		viewList.add(rightFragment);
		
		setClick();
		initData();
		// Runs last, so viewList is already filled and the left tab is already highlighted when
		// the pager is set up.
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.voucher_center_title);
		left_text.setText(R.string.voucher_center_tab_one);
		right_text.setText(R.string.voucher_center_tab_two);
		
		setSwitch(R.id.switch_two_left);

	}

	@Override
	public void setClick() {
		switchLeft.setOnClickListener(this);
		switchRight.setOnClickListener(this);
	}
	
	@Override
	public void initAdapter() {
		viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), viewList));
		viewPager.setCurrentItem(0);

		// Swipes and tab taps both update the header through this one listener.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					// Index 0 and 1 are the only pages; any other index changes nothing.
					setSwitch(R.id.switch_two_left);
					break;
				case 1:
					setSwitch(R.id.switch_two_right);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_two_left:
			// Only moves the pager; the highlight changes in onPageSelected. Tapping the tab
			// already shown fires no event, and the highlight is already right.
			viewPager.setCurrentItem(0);
			break;
		case R.id.switch_two_right:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the selected tab's text colour and underline and clears the other's; any id other than
	 * the two tab ids leaves both unchanged.
	 */
	private void setSwitch(int id) {
		switch (id) {
		case R.id.switch_two_left:
			left_text.setTextColor(getResources().getColor(R.color.tab_color_selected));
			left_line.setVisibility(View.VISIBLE);
			right_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
			right_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.switch_two_right:
			left_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
			left_line.setVisibility(View.INVISIBLE);
			right_text.setTextColor(getResources().getColor(R.color.tab_color_selected));
			right_line.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
