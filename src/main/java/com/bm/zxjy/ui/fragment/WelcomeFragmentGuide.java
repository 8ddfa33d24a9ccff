/*
 * Shows one page of the welcome guide with an image background. The page flagged as the last one
 * also shows the welcome text and closes the guide when tapped.
 */
package com.bm.zxjy.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.utils.AnimationUtil;

/**
 * 欢迎页面的fragment
 */
@SuppressLint("ValidFragment")
public class WelcomeFragmentGuide extends Fragment {
	
	private static final String TAG = WelcomeFragmentGuide.class.getSimpleName();
	private int resID;
	private boolean isEnd;
	
	public WelcomeFragmentGuide(int resID, boolean isEnd) {
		this.resID = resID;
		this.isEnd = isEnd;
		// 以参数保存，系统重建页面时交回
		Bundle args = new Bundle();
		args.putInt("resID", resID);
		args.putBoolean("isEnd", isEnd);
		setArguments(args);
	}
	
	public WelcomeFragmentGuide() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The arguments override the fields, which lets a page rebuilt through the no-argument
		// constructor regain its image and end flag.
		if (getArguments() != null) {
			resID = getArguments().getInt("resID");
			isEnd = getArguments().getBoolean("isEnd");
		}
		View mView = inflater.inflate(R.layout.fragment_welcome, null);
		// A resID of 0 keeps the layout's own background.
		if (resID != 0) {
			mView.setBackgroundResource(resID);
		}
		// Only the last page listens for taps. A tap anywhere on it hands the host activity to
		// AnimationUtil.finishActivityAnimation.
		if (isEnd) {
			((TextView) mView.findViewById(R.id.tv_welcome)).setVisibility(View.VISIBLE);
			mView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToMain();
				}
			});
		}
		return mView;
	}
	
	private void goToMain() {
		AnimationUtil.finishActivityAnimation(getActivity());
	}

}
