/*
 * Shows four order fragments in a ViewPager under a row of four tabs, and keeps the highlighted
 * tab in step with the visible page. initView finds the views, builds the fragment list, then runs
 * setClick, initData and initAdapter. A tab click only moves the pager. The pager's onPageSelected
 * callback then calls setSwitch, so a click and a swipe reach the highlight by the same path. Page
 * index i maps to the i-th tab id, from switch_four_one to switch_four_four, in onClick, in
 * onPageSelected and in the order of viewList.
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
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.ui.fragment.manage.OrderCenterOneFragment;
import com.bm.zxjy.ui.fragment.manage.OrderCenterTwoFragment;
import com.bm.zxjy.ui.fragment.manage.OrderLeftFragment;
import com.bm.zxjy.ui.fragment.manage.OrderRightFragment;

import java.util.ArrayList;

/**
 * 订单
 */
public class TabManageOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Clickable tab areas; their ids are the values that onClick and setSwitch switch on.
     */
    private RelativeLayout switchLeft, switchCenter1, switchCenter2, switchRight;
    /**
     * Label and underline pairs, one pair per tab; setSwitch recolours the label and shows or
     * hides the underline.
     */
    private TextView left_text, left_line, center_text1, center_line1, center_text2, center_line2, right_text, right_line;
    private ViewPager viewPager;
    /**
     * Pages in pager order. Index 0 to 3 must follow the tab order used in onClick and
     * onPageSelected, or a click would open the wrong page.
     */
    private ArrayList<Fragment> viewList;
    private OrderLeftFragment leftFragment;
    private OrderCenterOneFragment centerOneFragment;
    private OrderCenterTwoFragment centerTwoFragment;
    private OrderRightFragment rightFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChildView(R.layout.activity_switch_four);
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        switchLeft = (RelativeLayout) findViewById(R.id.switch_four_one);
        switchCenter1 = (RelativeLayout) findViewById(R.id.switch_four_two);
        switchCenter2 = (RelativeLayout) findViewById(R.id.switch_four_three);
        switchRight = (RelativeLayout) findViewById(R.id.switch_four_four);
        left_text = (TextView) findViewById(R.id.switch_four_one_text);
        left_line = (TextView) findViewById(R.id.switch_four_one_line);
        center_text1 = (TextView) findViewById(R.id.switch_four_two_text);
        center_line1 = (TextView) findViewById(R.id.switch_four_two_line);
        center_text2 = (TextView) findViewById(R.id.switch_four_three_text);
        center_line2 = (TextView) findViewById(R.id.switch_four_three_line);
        right_text = (TextView) findViewById(R.id.switch_four_four_text);
        right_line = (TextView) findViewById(R.id.switch_four_four_line);
        // Each fragment is created once and kept in a field; the order of the add calls fixes its
        // page index, from 0 to 3.
        viewList = new ArrayList<>();
        leftFragment = new OrderLeftFragment();
        centerOneFragment = new OrderCenterOneFragment();
        centerTwoFragment = new OrderCenterTwoFragment();
        rightFragment = new OrderRightFragment();
        viewList.add(leftFragment);
        viewList.add(centerOneFragment);
        viewList.add(centerTwoFragment);
        viewList.add(rightFragment);
        // With four pages, a limit of 3 keeps every fragment alive, so switching tabs does not
        // destroy and rebuild a page's view.
        viewPager.setOffscreenPageLimit(3);
        // setClick and initData use the views looked up above, so they must run after those
        // lookups; initAdapter needs viewList already filled.
        setClick();
        initData();
        initAdapter();
    }

    @Override
    public void initData() {
        setTitle(R.string.manage_tab_8);
        // Sets the first tab's highlight directly. The setCurrentItem(0) in initAdapter runs
        // before the page listener is attached, so it cannot set the highlight.
        setSwitch(R.id.switch_four_one);
        left_text.setText(R.string.order_one_title);
        center_text1.setText(R.string.order_two_title);
        center_text2.setText(R.string.order_three_title);
        right_text.setText(R.string.order_four_title);
    }

    @Override
    public void setClick() {
        switchLeft.setOnClickListener(this);
        switchCenter1.setOnClickListener(this);
        switchCenter2.setOnClickListener(this);
        switchRight.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), viewList));
        // Starts on page 0, which matches the highlight set in initData.
        viewPager.setCurrentItem(0);
        // Each page change, from a swipe or from onClick, passes through onPageSelected and
        // updates the tab highlight.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page position to its tab id; for example, position 2 becomes
                // switch_four_three. A position outside 0 to 3 leaves the highlight as it is.
                switch (position) {
                    case 0:
                        setSwitch(R.id.switch_four_one);
                        break;
                    case 1:
                        setSwitch(R.id.switch_four_two);
                        break;
                    case 2:
                        setSwitch(R.id.switch_four_three);
                        break;
                    case 3:
                        setSwitch(R.id.switch_four_four);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only moves the pager; onPageSelected updates the highlight afterwards. Tapping the tab
        // already shown leaves both the page and the highlight unchanged.
        switch (v.getId()) {
            case R.id.switch_four_one:
                viewPager.setCurrentItem(0);
                break;
            case R.id.switch_four_two:
                viewPager.setCurrentItem(1);
                break;
            case R.id.switch_four_three:
                viewPager.setCurrentItem(2);
                break;
            case R.id.switch_four_four:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Marks exactly one tab. The matching label gets tab_color_selected and a visible line. The
     * other three get tab_color_hui and INVISIBLE lines, which keep their layout space so the row
     * does not shift. For example, setSwitch(R.id.switch_four_two) colours center_text1 and shows
     * center_line1 only. An id that matches no case changes nothing.
     */
    private void setSwitch(int id) {
        switch (id) {
            case R.id.switch_four_one:
                left_text.setTextColor(getResources().getColor(R.color.tab_color_selected));
                left_line.setVisibility(View.VISIBLE);
                center_text1.setTextColor(getResources().getColor(R.color.tab_color_hui));
                center_line1.setVisibility(View.INVISIBLE);
                center_text2.setTextColor(getResources().getColor(R.color.tab_color_hui));
                center_line2.setVisibility(View.INVISIBLE);
                right_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
                right_line.setVisibility(View.INVISIBLE);
                break;
            case R.id.switch_four_two:
                left_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
                left_line.setVisibility(View.INVISIBLE);
                center_text1.setTextColor(getResources().getColor(R.color.tab_color_selected));
                center_line1.setVisibility(View.VISIBLE);
                center_text2.setTextColor(getResources().getColor(R.color.tab_color_hui));
                center_line2.setVisibility(View.INVISIBLE);
                right_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
                right_line.setVisibility(View.INVISIBLE);
                break;
            case R.id.switch_four_three:
                left_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
                left_line.setVisibility(View.INVISIBLE);
                center_text1.setTextColor(getResources().getColor(R.color.tab_color_hui));
                center_line1.setVisibility(View.INVISIBLE);
                center_text2.setTextColor(getResources().getColor(R.color.tab_color_selected));
                center_line2.setVisibility(View.VISIBLE);
                right_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
                right_line.setVisibility(View.INVISIBLE);
                break;
            case R.id.switch_four_four:
                left_text.setTextColor(getResources().getColor(R.color.tab_color_hui));
                left_line.setVisibility(View.INVISIBLE);
                center_text1.setTextColor(getResources().getColor(R.color.tab_color_hui));
                center_line1.setVisibility(View.INVISIBLE);
                center_text2.setTextColor(getResources().getColor(R.color.tab_color_hui));
                center_line2.setVisibility(View.INVISIBLE);
                right_text.setTextColor(getResources().getColor(R.color.tab_color_selected));
                right_line.setVisibility(View.VISIBLE);
                break;
        }
    }
}
