/*
 * Shows a screen of two pages, each a fragment in a ViewPager, under a pair of tabs whose text
 * colour and underline mark the page in view. initView finds the views, builds the fragment list,
 * wires the clicks, sets the labels and the left highlight, then attaches the adapter. Tab clicks
 * only move the pager, and the page-change listener updates the highlight and tells the newly
 * shown fragment to load its data.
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
import com.bm.zxjy.ui.fragment.zxschool.FAQLeftFragment;
import com.bm.zxjy.ui.fragment.zxschool.FAQRightFragment;

import java.util.ArrayList;

/**
 * 
 * 常见问题
 * 
 */
public class TabFAQActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private ViewPager viewPager;
	private RelativeLayout switchLeft,switchRight;
	private TextView left_text,left_line,right_text,right_line;
	/**
	 * Page 0 is the left fragment and page 1 the right; onPageSelected and onClick use the same
	 * two indexes.
	 */
	private ArrayList<Fragment> viewList;
	
	/**
	 * Held in fields as well as in viewList so the page listener can call initData on the fragment
	 * shown.
	 */
	private FAQLeftFragment leftFragment;
	private FAQRightFragment rightFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The two-tab layout supplies every id looked up in initView.
		addChildView(R.layout.activity_switch_two);
		
	}
	
	@Override
	public void initView() {
		viewPager=(ViewPager) findViewById(R.id.pager);
		switchLeft=(RelativeLayout) findViewById(R.id.switch_two_left);
		switchRight=(RelativeLayout) findViewById(R.id.switch_two_right);
		
		left_text=(TextView) findViewById(R.id.switch_two_left_text);
		left_line=(TextView) findViewById(R.id.switch_two_left_line);
		right_text=(TextView) findViewById(R.id.switch_two_right_text);
		right_line=(TextView) findViewById(R.id.switch_two_right_line);
		
		viewList=new ArrayList<Fragment>();
		leftFragment = new FAQLeftFragment();
		rightFragment = new FAQRightFragment();
		viewList.add(leftFragment);
		// With only two pages, the pager's default offscreen limit of one already keeps each page
		// in range of the other, so no limit is set here.
		viewList.add(rightFragment);
		
		// initData must follow the lookups above because it writes to the tab text views, and it
		// sets the left highlight before the pager is attached.
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.zxschool_tab_six);
		left_text.setText(R.string.zxschool_tab_six_one);
		right_text.setText(R.string.zxschool_tab_six_two);

		setSwitch(R.id.switch_two_left);
	}

	@Override
	public void setClick() {
		switchLeft.setOnClickListener(this);
		switchRight.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
		ViewPageAdapter adapter=new ViewPageAdapter(getSupportFragmentManager(), viewList);
		viewPager.setAdapter(adapter);
		// The listener is not set yet, so this does not trigger onPageSelected; the first
		// highlight comes from initData.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Reached by swipes and by onClick's setCurrentItem when the page changes. For
				// example, tapping the right tab from page 0 gives 1, which highlights
				// switch_two_right and calls rightFragment.initData().
				switch (position) {
				case 0:
					setSwitch(R.id.switch_two_left);
					leftFragment.initData();
					break;
				case 1:
					setSwitch(R.id.switch_two_right);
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
		// Changing the page here is enough, because the listener does the rest; a tap on the tab
		// already shown has no effect.
		switch (v.getId()) {
		case R.id.switch_two_left:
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
	 * Gives the chosen tab tab_color_selected text and a visible underline, and the other tab
	 * tab_color_hui with its line INVISIBLE, which keeps its space in the row. Unknown ids change
	 * nothing.
	 */
	private void setSwitch(int id){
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
