/*
 * Shows a screen of three pages, each a fragment in a ViewPager, under a row of three tappable
 * tabs whose text colour and underline mark the page in view. initView finds the tab views and
 * builds the fragment list in left, centre, right order. It then wires the tab clicks, sets the
 * labels and the first highlight, and attaches the adapter last. A tab click only moves the pager.
 * The pager's page-change listener then updates the highlight and asks the newly shown fragment to
 * load its data, so swiping and tapping follow one path.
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
import com.bm.zxjy.ui.fragment.zxschool.CareerBibleCenterFragment;
import com.bm.zxjy.ui.fragment.zxschool.CareerBibleLeftFragment;
import com.bm.zxjy.ui.fragment.zxschool.CareerBibleRightFragment;

import java.util.ArrayList;

/**
 * 
 * 职学秘笈
 */
public class TabCareerBibleActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	
	
	private ViewPager viewPager;
	private RelativeLayout switchLeft,switchCenter,switchRight;
	private TextView left_text,center_text,right_text,left_line,center_line,right_line;
	/**
	 * Pages in display order; indexes 0, 1 and 2 must match the positions handled in
	 * onPageSelected and onClick.
	 */
	private ArrayList<Fragment> viewList;
	
	/**
	 * Held in fields as well as in viewList so onPageSelected can call each fragment's initData
	 * directly.
	 */
	private CareerBibleLeftFragment leftFragment;
	private CareerBibleCenterFragment centerFragment;
	private CareerBibleRightFragment rightFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Puts the three-tab layout into the base activity; the lookups in initView rely on the
		// view ids from this layout.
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
		leftFragment = new CareerBibleLeftFragment();
		centerFragment = new CareerBibleCenterFragment();
		rightFragment = new CareerBibleRightFragment();
		viewList.add(leftFragment);
		viewList.add(centerFragment);
		viewList.add(rightFragment);
		
		// With a limit of two on each side, every one of the three pages stays within range of the
		// current one, so the pager does not tear any of them down as the user moves between them.
		viewPager.setOffscreenPageLimit(2);
		
		// Order matters: initData needs the text views found above, and it sets the first tab's
		// highlight before the adapter is attached.
		setClick();
		initData();
		initAdapter();
	}

	@Override
	public void initData() {
		setTitle(R.string.zxschool_tab_three);
		left_text.setText(R.string.zxschool_tab_three_one);
		center_text.setText(R.string.zxschool_tab_three_two);
		right_text.setText(R.string.zxschool_tab_three_three);
		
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
		// This runs before the listener is registered, so it never reaches onPageSelected; the
		// starting highlight comes from initData instead.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Fires on swipes and on setCurrentItem from onClick when the page really changes.
				// For example, tapping the centre tab while on page 0 gives position 1, which
				// highlights switch_three_two and calls centerFragment.initData(). Positions other
				// than 0 to 2 do nothing.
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
		// Only moves the pager; the highlight and data load follow from onPageSelected, and
		// tapping the tab already shown changes nothing.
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
	 * Highlights the tab whose layout id is given: its text takes tab_color_selected and its
	 * underline shows, while the other two turn tab_color_hui and hide their lines. INVISIBLE
	 * rather than GONE keeps each line's space, so the tab row does not shift. Any other id leaves
	 * every tab as it was.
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
