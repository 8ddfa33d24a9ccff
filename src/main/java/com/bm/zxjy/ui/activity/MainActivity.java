/*
 * Hosts the four tab fragments in fragment_container and switches between them. onCreate either
 * picks up the fragments the FragmentManager restored under TAGS, or, when any is missing, creates
 * all four, adds them under those tags and hides all but tab 0. onClick hides the current fragment
 * and shows the chosen one. onSaveInstanceState stores currentTabIndex so a restore reselects the
 * same tab.
 */
package com.bm.zxjy.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.ui.fragment.ManageFragment;
import com.bm.zxjy.ui.fragment.MyFragment;
import com.bm.zxjy.ui.fragment.PlazaFragment;
import com.bm.zxjy.ui.fragment.ZxSchoolFragment;

/**
 * 主界面: the bottom tab bar (管理, 知享学院, 广场, 我的) over fragment_container. All four fragments are
 * added at start and shown or hidden on the tab clicks, so each one (MyFragment loads the user) starts
 * at once. Each fragment draws its own title bar.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private static final String KEY_TAB = "tab";
	/**
	 * Index i of TAGS, tabs and fragments is the same tab, and findFragmentByTag relies on these
	 * tags, so their order must match the adds below.
	 */
	private static final String[] TAGS = {"manage", "zxschool", "plaza", "my"};

	private BMApplication application;

	private Button[] tabs;
	private Fragment[] fragments;
	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		application = (BMApplication) getApplication();
		// 登录后关闭登录页
		if (application.loginActivity != null) {
			application.loginActivity.finish();
			// Cleared so the application no longer holds the finished login screen.
			application.loginActivity = null;
		}

		tabs = new Button[4];
		tabs[0] = (Button) findViewById(R.id.btn_manage);
		tabs[1] = (Button) findViewById(R.id.btn_zxschool);
		tabs[2] = (Button) findViewById(R.id.btn_plaza);
		tabs[3] = (Button) findViewById(R.id.btn_my);
		for (Button tab : tabs) {
			tab.setOnClickListener(this);
		}

		FragmentManager fm = getSupportFragmentManager();
		fragments = new Fragment[4];
		if (savedInstanceState != null) {
			// The fragment manager restores the fragments itself
			currentTabIndex = savedInstanceState.getInt(KEY_TAB, 0);
			for (int i = 0; i < TAGS.length; i++) {
				fragments[i] = fm.findFragmentByTag(TAGS[i]);
			}
		}
		// Any missing tag falls back to a fresh set on tab 0, whether on first start or on a
		// restore that found only three fragments, which drops the saved index.
		if (fragments[0] == null || fragments[1] == null || fragments[2] == null || fragments[3] == null) {
			currentTabIndex = 0;
			fragments[0] = new ManageFragment();
			fragments[1] = new ZxSchoolFragment();
			fragments[2] = new PlazaFragment();
			fragments[3] = new MyFragment();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				ft.add(R.id.fragment_container, fragments[i], TAGS[i]);
				// Only the starting tab stays visible; the others are added hidden, so they are
				// created at once but not drawn.
				if (i != currentTabIndex) {
					ft.hide(fragments[i]);
				}
			}
			ft.commit();
		}
		tabs[currentTabIndex].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		int index;
		switch (v.getId()) {
		case R.id.btn_manage:
			index = 0;
			break;
		case R.id.btn_zxschool:
			index = 1;
			break;
		case R.id.btn_plaza:
			index = 2;
			break;
		case R.id.btn_my:
			index = 3;
			break;
		default:
			// Clicks from any other view change nothing.
			return;
		}
		// Clicking the tab already shown skips the transaction and only marks its button selected
		// again.
		if (index != currentTabIndex) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(fragments[currentTabIndex]);
			ft.show(fragments[index]);
			ft.commit();
			tabs[currentTabIndex].setSelected(false);
			currentTabIndex = index;
		}
		tabs[currentTabIndex].setSelected(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under KEY_TAB after the activity is recreated.
		outState.putInt(KEY_TAB, currentTabIndex);
	}
}
