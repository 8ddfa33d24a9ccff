/*
 * Builds a staggered fade-and-slide layout animation for list children, and wraps two activity
 * helpers: one finishes the activity and one does nothing.
 */
package com.bm.zxjy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 *功能描述：对activity动画效果或者单个控件动画效果的设置封装
 */
public class AnimationUtil {

    public static LayoutAnimationController getListAnimTranslate(){//listitem动画,淡入并从上方平移进入
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        
        // Each child moves from one of its own heights above its place down to its resting
        // position.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(800);
        set.addAnimation(animation);
        
        // The delay of 0.5 is a fraction of the set's duration, which is its longest child at 800
        // ms, so each item starts 400 ms after the one before it, in list order.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return  controller;
    }
    
    public static void finishActivityAnimation(Context mContext){
        // The context must be an Activity, or the cast throws ClassCastException.
        Activity mActivity = (Activity) mContext;
        mActivity.finish();
    }
    
    public static void activityZoomAnimation(Context mContext){
        // 目前不做任何处理
    }

}
