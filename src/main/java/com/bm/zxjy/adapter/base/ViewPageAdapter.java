/*
 * Backs a fragment pager with a list given at construction: position n shows pages.get(n), and the
 * page count is always the list's current size.
 */
package com.bm.zxjy.adapter.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, in tab order.
 */
public class ViewPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> pages;

	/**
	 * Only the reference is kept, so later changes to that list show up in getItem and getCount.
	 */
	public ViewPageAdapter(FragmentManager fm, List<Fragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
