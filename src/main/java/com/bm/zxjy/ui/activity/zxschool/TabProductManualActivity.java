/*
 * Shows a screen of three pages, each a fragment in a ViewPager, under three tabs that show the
 * current page by text colour and underline. initView finds the views and builds the fragment list
 * in left, centre, right order. It wires the clicks, sets the labels and the first highlight, and
 * attaches the adapter last. Tab clicks only change the pager's page. The page-change listener
 * then restyles the tabs and has the newly shown fragment load its data, so tapping and swiping
 * take the same path.
 */
package com.bm.zxjy.ui.activity.zxschool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.adapter.base.ViewPageAdapter;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.ui.fragment.zxschool.ProductManualCenterFragment;
import com.bm.zxjy.ui.fragment.zxschool.ProductManualLeftFragment;
import com.bm.zxjy.ui.fragment.zxschool.ProductManualRightFragment;

import java.util.ArrayList;

/**
 * 
 * 产品说明书
 *
 */
public class TabProductManualActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	
	
	private ViewPager viewPager;
	private RelativeLayout switchLeft,switchCenter,switchRight;
	private TextView left_text,center_text,right_text,left_line,center_line,right_line;
	/**
	 * Fragments in page order; indexes 0, 1 and 2 must match those handled in onPageSelected and
	 * onClick.
	 */
	private ArrayList<Fragment> viewList;
	
	/**
	 * Stored in fields as well as viewList so onPageSelected can call initData on the fragment
	 * that came into view.
	 */
	private ProductManualLeftFragment leftFragment;
	private ProductManualCenterFragment centerFragment;
	private ProductManualRightFragment rightFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the three-tab layout to the base activity; every id found in initView comes from
		// it.
		addChildView(R.layout.activity_switch_three);
		
	}
	
	@Override
	public void initView() {
		viewPager=(ViewPager) findViewById(R.id.pager);
		switchLeft=(RelativeLayout) findViewById(R.id.switch_three_one);
		switchCenter=(RelativeLayout) findViewById(R.id.switch_three_two);
		switchRight=(RelativeLayout) findViewById(R.id.switch_three_three);
		
		left_text=(TextView) findViewById(R.id.switch_three_one_text);
		left_line=(TextView) findViewById(R.id.switch_three_one_line);
		center_text=(TextView) findViewById(R.id.switch_three_two_text);
		center_line=(TextView) findViewById(R.id.switch_three_two_line);
		right_text=(TextView) findViewById(R.id.switch_three_three_text);
		right_line=(TextView) findViewById(R.id.switch_three_three_line);
		
		viewList=new ArrayList<Fragment>();
		leftFragment = new ProductManualLeftFragment();
		centerFragment = new ProductManualCenterFragment();
		rightFragment = new ProductManualRightFragment();
		viewList.add(leftFragment);
		viewList.add(centerFragment);
		viewList.add(rightFragment);
		
		// With two pages allowed on each side, all three stay within range of whichever is
		// current, so the pager tears none of them down while the user moves between pages.
		viewPager.setOffscreenPageLimit(2);
		
		// initData depends on the text views found above and sets the first tab's highlight before
		// the adapter is attached, which fixes this order.
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.zxschool_tab_two);
		left_text.setText(R.string.zxschool_tab_two_one);
		center_text.setText(R.string.zxschool_tab_two_two);
		right_text.setText(R.string.zxschool_tab_two_three);
		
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
		ViewPageAdapter adapter=new ViewPageAdapter(getSupportFragmentManager(), viewList);
		viewPager.setAdapter(adapter);
		// Runs before the listener exists, so onPageSelected is not called here; the first
		// highlight comes from initData.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Called on swipes and on onClick's setCurrentItem when the page changes. For
				// example, tapping the centre tab from page 2 gives 1, which highlights
				// switch_three_two and calls centerFragment.initData(). Positions other than 0 to
				// 2 are ignored.
				switch (position) {
				case 0:
					setSwitch(R.id.switch_three_one);
					leftFragment.initData();
					break;
				case 1:
					setSwitch(R.id.switch_three_two);
					centerFragment.initData();
					break;
				case 2:
					setSwitch(R.id.switch_three_three);
					rightFragment.initData();
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	

	
	@Override
	public void onClick(View v) {
		// Only changes the page; the listener handles highlighting and loading, and tapping the
		// tab already shown does nothing.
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
	
	/**
	 * Styles the tab for the given layout id as selected, with tab_color_selected text and a
	 * visible underline, and the other two with tab_color_hui text and INVISIBLE lines. INVISIBLE
	 * keeps the space so the row stays put. Any other id leaves the tabs unchanged.
	 */
	private void setSwitch(int id){
		switch (id) {
		case R.id.switch_three_one:
			left_text.setTextColor(getResources().getColor(R.color.tab_color_selected));
			left_line.setVisibility(View.VISIBLE);
			center_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
			center_line.setVisibility(View.INVISIBLE);
			right_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
			right_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.switch_three_two:
			left_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
			left_line.setVisibility(View.INVISIBLE);
			center_text.setTextColor(getResources().getColor(R.color.tab_color_selected));
			center_line.setVisibility(View.VISIBLE);
			right_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
			right_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.switch_three_three:
			left_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
			left_line.setVisibility(View.INVISIBLE);
			center_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
			center_line.setVisibility(View.INVISIBLE);
			right_text.setTextColor(getResources().getColor(R.color.tab_color_selected));
			right_line.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
