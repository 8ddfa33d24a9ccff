/*
 * Hosts a two-tab password recovery screen whose tab headers and ViewPager pages stay in step.
 * initView looks up the views and builds the left and right fragments. It then wires clicks, sets
 * the titles and the starting highlight, and only then attaches the pager adapter. A tab click
 * moves the pager to page 0 or 1, and the pager's page-selected callback calls setSwitch to
 * recolor the text and show only the matching underline. Clicks and swipes therefore both end in
 * the same highlight code.
 */
package com.bm.zxjy.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.ViewPageAdapter;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.ui.fragment.FindPasswordLeftFragment;
import com.bm.zxjy.ui.fragment.FindPasswordRightFragment;

import java.util.ArrayList;

/**
 * 找回密码（类似于左右切换）
 */
@SuppressLint("ResourceAsColor")
public class TabFindPasswordActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ViewPager viewPager;
	private RelativeLayout switchLeft, switchRight;
	private TextView left_text, left_line, right_text, right_line;

	private FindPasswordLeftFragment leftFragment;
	private FindPasswordRightFragment rightFragment;

	/**
	 * Order matters: index 0 is the left fragment and index 1 the right, matching the page numbers
	 * used in onClick and onPageSelected.
	 */
	private ArrayList<Fragment> viewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_switch_two);
	}

	/**
	 * 初始化View
	 */
	public void initView() {

		viewPager = (ViewPager) findViewById(R.id.pager);
		switchLeft = (RelativeLayout) findViewById(R.id.switch_two_left);
		switchRight = (RelativeLayout) findViewById(R.id.switch_two_right);
		left_text = (TextView) findViewById(R.id.switch_two_left_text);
		left_line = (TextView) findViewById(R.id.switch_two_left_line);
		right_text = (TextView) findViewById(R.id.switch_two_right_text);
		right_line = (TextView) findViewById(R.id.switch_two_right_line);

		viewList = new ArrayList<Fragment>();

		leftFragment = new FindPasswordLeftFragment();
		rightFragment = new FindPasswordRightFragment();

		viewList.add(leftFragment);
		viewList.add(rightFragment);

		setClick();
		initData();
		initAdapter();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		setTitle(R.string.find_password_title);
		left_text.setText(R.string.find_password_tab_msg);
		right_text.setText(R.string.find_password_tab_email);
		// Sets the starting highlight directly, because initAdapter calls setCurrentItem(0) before
		// its page listener is registered, so that listener never reports the first page.
		setSwitch(R.id.switch_two_left);

	}

	/**
	 * 设置监听
	 */
	public void setClick() {
		switchLeft.setOnClickListener(this);
		switchRight.setOnClickListener(this);
	}

	/**
	 * 初始化适配器
	 */
	public void initAdapter() {
		viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(),viewList));
		viewPager.setCurrentItem(0);
		// Page changes from swiping and from onClick both arrive here; positions other than 0 and
		// 1 leave the highlight unchanged.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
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
			public void onPageScrolled(int pageNum, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 切换的监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_two_left:
			// Only moves the pager; the tab highlight is updated afterwards by onPageSelected, not
			// by this click.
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
	 * 设置切换文本色和下方横线是否显示
	 * 
	 * @param id
	 */
	private void setSwitch(int id) {
		// Each branch sets all four views, so a switch leaves one tab colored tab_color_selected
		// with a visible underline and the other grey with an INVISIBLE underline that still keeps
		// its layout space; an unknown id changes nothing.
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
