/*
 * Shows a screen of three pages, each a fragment in a ViewPager, below three tabs whose text
 * colour and underline show which page is current. initView finds the views and builds the
 * fragments in left, centre, right order. It then wires clicks, sets the labels and the first
 * tab's highlight, and attaches the adapter last. Tapping a tab only moves the pager. The
 * page-change listener then restyles the tabs and calls initData on the fragment now shown, so
 * swiping and tapping share one route.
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
import com.bm.zxjy.ui.fragment.zxschool.LatestNewsCenterFragment;
import com.bm.zxjy.ui.fragment.zxschool.LatestNewsLeftFragment;
import com.bm.zxjy.ui.fragment.zxschool.LatestNewsRightFragment;

import java.util.ArrayList;

/**
 * 
 *职业新闻 
 */
public class TabLatestNewsActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	
	
	private ViewPager viewPager;
	private RelativeLayout switchLeft,switchCenter,switchRight;
	private TextView left_text,center_text,right_text,left_line,center_line,right_line;
	/**
	 * Order here is page order: indexes 0, 1 and 2 must agree with the cases in onPageSelected and
	 * onClick.
	 */
	private ArrayList<Fragment> viewList;
	
	/**
	 * Kept as fields besides viewList so the page listener can reach each fragment's initData.
	 */
	private LatestNewsLeftFragment leftFragment;
	private LatestNewsCenterFragment centerFragment;
	private LatestNewsRightFragment rightFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The three-tab layout added here holds all the ids that initView looks up.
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
		leftFragment = new LatestNewsLeftFragment();
		centerFragment = new LatestNewsCenterFragment();
		rightFragment = new LatestNewsRightFragment();
		viewList.add(leftFragment);
		viewList.add(centerFragment);
		viewList.add(rightFragment);
		
		// A limit of two each side covers all three pages from any position, so the pager keeps
		// every page instead of discarding one as the user moves.
		viewPager.setOffscreenPageLimit(2);
		
		// initData writes to the text views found above and highlights the first tab before the
		// adapter exists, so it must come after the lookups.
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.zxschool_tab_five);
		left_text.setText(R.string.zxschool_tab_five_one);
		center_text.setText(R.string.zxschool_tab_five_two);
		right_text.setText(R.string.zxschool_tab_five_three);
		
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
		// No listener is attached yet, so this does not fire onPageSelected; the starting
		// highlight was set by initData.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Triggered by swipes and by onClick when the page changes. For example, tapping
				// the right tab from page 0 yields 2, highlighting switch_three_three and calling
				// rightFragment.initData(). Other positions are ignored.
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
		// Moves the pager only; restyling and data loading happen in onPageSelected, so tapping
		// the current tab does nothing.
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
	 * Marks the tab for the given layout id: selected text colour and visible underline for it,
	 * tab_color_hui and INVISIBLE lines for the other two. INVISIBLE keeps each line's space so
	 * the tabs do not shift. An unknown id changes nothing.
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
