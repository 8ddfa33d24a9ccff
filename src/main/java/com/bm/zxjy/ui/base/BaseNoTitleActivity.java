/*
 * Provides a base activity with no title bar. onCreate loads a layout holding one linear
 * container, and addChildView puts the subclass's content into it, then calls initView followed by
 * setClick.
 */
package com.bm.zxjy.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.bm.zxjy.R;

public abstract class BaseNoTitleActivity extends FragmentActivity {

    public String TAG = getClass().getSimpleName();

    public abstract void initView();

    public abstract void setClick();

    public abstract void initData();

    public abstract void initAdapter();

    private LinearLayout ll_base_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_base);
        ll_base_layout = (LinearLayout) findViewById(R.id.ll_base);
    }

    public void addChildView(int resId) {
        View view = getLayoutInflater().inflate(resId, null);
        this.addChildView(view);
    }

    public void addChildView(View view) {
        // Clearing first means each call replaces the earlier content instead of stacking it,
        // unlike the titled base activity. Running initView before setClick lets subclasses find
        // their views before attaching listeners.
        ll_base_layout.removeAllViews();
        ll_base_layout.addView(view, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        initView();
        setClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
