/*
 * Declares one callback receiving an ObservableScrollView with its new and old x and y values.
 */
package com.bm.zxjy.listeners;

import com.bm.zxjy.widget.ObservableScrollView;

/**
 * ScrollView滚动监听
 *
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                         int oldx, int oldy);

}
