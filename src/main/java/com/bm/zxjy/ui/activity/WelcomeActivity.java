/*
 * Shows a splash screen with three swipeable guide images and leaves for the main or login screen
 * three seconds after setup. initialise builds one guide fragment per drawable in guideRes,
 * flagging only the last, and attaches them through the private FragmentPagerAdapter. It then
 * queues a delayed HIDE_COVER message on WelcomeHandler. When that message arrives, the handler
 * calls goToMain, which picks the next activity from the application's code and finishes this one.
 * The timer runs no matter which page the user has swiped to.
 */
package com.bm.zxjy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bm.zxjy.BMApplication;
import com.bm.zxjy.BaseHandler;
import com.bm.zxjy.R;
import com.bm.zxjy.ui.base.BaseNoTitleActivity;
import com.bm.zxjy.ui.fragment.WelcomeFragmentGuide;
import com.bm.zxjy.utils.MyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseNoTitleActivity {

	private final static String TAG = WelcomeActivity.class.getSimpleName();
	/**
	 * The what value of the delayed message that ends the splash; WelcomeHandler acts only on this
	 * value.
	 */
	private static final int HIDE_COVER = 1000;

	private Context mContext;

	private ViewPager mViewPager;
	private List<Fragment> mListFragment = new ArrayList<Fragment>();
	private PagerAdapter mPgAdapter;
	private Handler handler;

	private RelativeLayout mRelativeLayout;
	/**
	 * Index of the page most recently selected, updated in onPageSelected.
	 */
	private int mPosition;

	private int [] guideRes = {
			R.drawable.guider_01,
			R.drawable.guider_02,
			R.drawable.guider_03
			};

	private boolean isFirstLaunch = false;

	private ImageView ivCover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_viewpager);
		handler = new WelcomeHandler(this);
		initialise();
		initData();
	}
	
	/**
	 * If BMApplication holds a non-null code, the user goes to MainActivity, otherwise to
	 * LoginActivity; finish() then removes the splash, so Back does not return here.
	 */
	private void goToMain() {
		BMApplication app = (BMApplication) getApplication();
		if(app.getCode() != null) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}

	/**
	 * Serves fragments straight from the list it was given, so the page count equals the list
	 * size; the one-argument constructor leaves an empty list and thus zero pages.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList = new ArrayList<Fragment>();

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public ViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> arrayList) {
			super(fragmentManager);
			this.fragmentList = arrayList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	public void initialise() {

		mViewPager = (ViewPager) findViewById(R.id.vp_welcome);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rel_welcome);

		for(int i = 0; i < guideRes.length; i++) {
			// With three drawables, i = 0 and i = 1 get false and only i = 2 gets true.
			if(i == guideRes.length - 1) {
				mListFragment.add(new WelcomeFragmentGuide(guideRes[i], true));
			} else{
				mListFragment.add(new WelcomeFragmentGuide(guideRes[i], false));
			}
		}
		
		mPgAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mListFragment);
		mViewPager.setAdapter(mPgAdapter);
		// A limit equal to the page count (3) keeps every guide page alive instead of recreating
		// neighbours while swiping.
		mViewPager.setOffscreenPageLimit(mListFragment.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});

		ivCover = (ImageView) findViewById(R.id.iv_cover);

		String firstLaunch = MyUtil.readPreferences(this, "first_launch");
		// Becomes true unless the stored "first_launch" value equals "TRUE" ignoring case, so a
		// missing value (null) or "false" both yield true.
		isFirstLaunch = "TRUE".equalsIgnoreCase(firstLaunch) ? false : true;

		// 3 秒后离开欢迎页
		handler.sendEmptyMessageDelayed(HIDE_COVER, 3000L);

	}

	@Override
	public void initView() {

	}

	/**
	 * Returns the external storage root path as a string when its state is MEDIA_MOUNTED, and null
	 * in any other state.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	@Override
	public void setClick() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initAdapter() {

	}

	static class WelcomeHandler extends BaseHandler<WelcomeActivity> {
		public WelcomeHandler(WelcomeActivity activity) {
			super(activity);
		}
		@Override
		public void handleMessage(WelcomeActivity activity, Message msg) {
			// Messages with any other what value are ignored.
			switch (msg.what) {
			case HIDE_COVER:
				activity.goToMain();
				break;
			}
		}
	}

}
