/*
 * Shows a single shared loading dialog with a looping animation, kept in static fields so every
 * caller in the process gets the same instance from getIntence. dismiss hides it only once the
 * number of requests set by setNet, from 1 to 4, have each set their flag field to 1. Callers set
 * Net before starting requests, set Net_tag, Net_tag_one, Net_tag_two and Net_tag_three in that
 * order as requests finish, and call dismiss after each. A successful hide stops the animation,
 * clears mContext and resets all four flags to 0, but leaves Net unchanged.
 */
package com.bm.zxjy.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.zxjy.R;

public class MyProgressDialog{
	private static MyProgressDialog progressDialog = null;
	/**
	 * Non-null while the current instance may be reused; dismiss clears it so the next getIntence
	 * builds afresh.
	 */
	private static Context mContext =null;
	private Dialog mDialog;
	private AnimationDrawable animationDrawable =null;

	//网络数据请求标志
	private static int Net_tag=0;
	private static int Net_tag_one=0;
	private static int Net_tag_two=0;
	private static int Net_tag_three=0;

	/**
	 * Number of request flags dismiss waits for; it persists across dialogs until setNet changes
	 * it.
	 */
	private static int Net=1;//默认只有一条网络请求

	/**
	 * The animation starts looping here, before the dialog is shown, and touches outside do not
	 * close the dialog.
	 */
	private MyProgressDialog(Context context, int resStringId){
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.progress_view, null);
			ImageView loadingImage = (ImageView)v.findViewById(R.id.progress_view);
			TextView tv = (TextView)v.findViewById(R.id.progress_message);
			tv.setText(context.getResources().getString(resStringId));

			loadingImage.setImageResource(R.anim.loading_animation);
			animationDrawable =(AnimationDrawable)loadingImage.getDrawable();
			animationDrawable.setOneShot(false);
			animationDrawable.start();

			mDialog = new Dialog(context,R.style.dialog);
			mDialog.setContentView(v);
			mDialog.setCanceledOnTouchOutside(false);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public static int getNet() {
		return Net;
	}

	public static void setNet(int net) {
		Net = net;
	}

	public static int getNet_tag() {
		return Net_tag;
	}

	public static void setNet_tag(int net_tag) {
		Net_tag = net_tag;
	}

	public static int getNet_tag_one() {
		return Net_tag_one;
	}

	public static void setNet_tag_one(int net_tag_one) {
		Net_tag_one = net_tag_one;
	}

	public static int getNet_tag_two() {
		return Net_tag_two;
	}

	public static void setNet_tag_two(int net_tag_two) {
		Net_tag_two = net_tag_two;
	}

	public static int getNet_tag_three() {
		return Net_tag_three;
	}

	public static void setNet_tag_three(int net_tag_three) {
		Net_tag_three = net_tag_three;
	}

	/**
	 * Returns the existing instance while both it and mContext are set, ignoring the new context
	 * and text, unless mContext is an activity that is finishing; a dismiss that hides the dialog
	 * clears mContext, so the next call builds a new one.
	 */
	public static MyProgressDialog getIntence(Context context, int resStringId){

		// mContext instanceof Context is false exactly when mContext is null, so this tests for a
		// cleared context.
		if(!(mContext instanceof Context)||progressDialog==null
				||(mContext instanceof Activity&&((Activity)mContext).isFinishing())) {
			mContext =context;
			progressDialog = null;

			progressDialog = new MyProgressDialog(context,resStringId);
		}

		return progressDialog;
	}

	/**
	 * Clears only the shared reference; a dialog already on screen stays visible, and the next
	 * getIntence builds a new instance.
	 */
	public void progressDialogNull(){
		progressDialog = null;
	}

	public void show(){

		mDialog.show();
	}
	public boolean isShow(){

		return mDialog.isShowing();
	}

	public void setCanceledOnTouchOutside(boolean iscancel){
		mDialog.setCanceledOnTouchOutside(iscancel);
	}

	/**
	 * With Net = 2, the first finished request sets Net_tag = 1 and dismiss does nothing; after
	 * the second sets Net_tag_one = 1, dismiss hides the dialog. A Net outside 1 to 4 matches no
	 * case and never hides it.
	 */
	public void dismiss(){
		if(mDialog!=null && mDialog.isShowing()){
			switch(Net){
				case 1:
					mDialog.dismiss();
					animationDrawable.stop();
					mContext =null;
					Net_tag=0;
					Net_tag_one = 0;
					Net_tag_two=0;
					Net_tag_three=0;
					break;
				case 2:
					if(Net_tag==1&&Net_tag_one ==  1){
						mDialog.dismiss();
						animationDrawable.stop();
						mContext =null;
						Net_tag=0;
						Net_tag_one = 0;
						Net_tag_two=0;
						Net_tag_three=0;
					}
					break;
				case 3:
					if(Net_tag==1&&Net_tag_one ==  1&&Net_tag_two==1){
						mDialog.dismiss();
						animationDrawable.stop();
						mContext =null;
						Net_tag=0;
						Net_tag_one = 0;
						Net_tag_two=0;
						Net_tag_three=0;
					}
					break;
				case 4:
					if(Net_tag==1&&Net_tag_one ==  1&&Net_tag_two==1&&Net_tag_three==1){
						mDialog.dismiss();
						animationDrawable.stop();
						mContext =null;
						Net_tag=0;
						Net_tag_one = 0;
						Net_tag_two=0;
						Net_tag_three=0;
					}
					break;
			}
		}
	}
}
