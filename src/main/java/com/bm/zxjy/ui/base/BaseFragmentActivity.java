/*
 * Provides a base activity with a shared title bar. onCreate loads the base layout, finds the left
 * and right icons, the right text, the title and the divider line, and gives both icons one click
 * listener. Subclasses then call addChildView to put their own content into the base container,
 * which then calls their initView. The title helpers switch the right side of the bar between text
 * and an icon. On destroy it hands this activity to the shared progress dialog helper.
 */
package com.bm.zxjy.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.widget.MyProgressDialog;

public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set in the constructor to the simple name of the runtime class, so a subclass named
     * LoginActivity gets "LoginActivity" rather than this base class's name.
     */
    public String TAG;
    protected BMApplication application;

    private LinearLayout ll_base_layout;

    protected ImageView ivleftImg;
    protected ImageView ivrightImg;
    protected TextView tvRightView;
    protected TextView mTitleView;
    protected TextView baseLine;

    public BaseFragmentActivity() {
        TAG = getClass().getSimpleName();
    }

    public abstract void setClick();

    public abstract void initData();

    public abstract void initView();

    public abstract void initAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        application = (BMApplication) getApplication();

        // These lookups must follow setContentView, and every helper below uses these fields, so
        // calling a helper before onCreate throws NullPointerException.
        ll_base_layout = (LinearLayout) findViewById(R.id.ll_base);
        ivleftImg = (ImageView) findViewById(R.id.iv_left_img);
        ivrightImg = (ImageView) findViewById(R.id.iv_right_img);
        tvRightView = (TextView) findViewById(R.id.tv_right_text_one);
        mTitleView = (TextView) findViewById(R.id.tv_center_text);
        baseLine = (TextView) findViewById(R.id.base_line);
        ivleftImg.setOnClickListener(clickListener);
        ivrightImg.setOnClickListener(clickListener);
    }

    /**
     * Inflating with a null parent drops the layout root's own size parameters; the View overload
     * then applies fill-parent width and height instead.
     */
    public void addChildView(int resId) {
        View view = getLayoutInflater().inflate(resId, null);
        this.addChildView(view);
    }

    @Override
    public void setTitle(int resId) {
        String str = getResources().getString(resId);
        setTitle(str);
    }

    public void goneLine() {
        baseLine.setVisibility(View.GONE);
    }

    public void setTitle(String resStr) {
        mTitleView.setText(resStr);
    }

    public void setTitleRight(int resId) {
        String str = getResources().getString(resId);
        setTitleRight(str);
    }

    /**
     * The right text and right icon exclude each other: this setter hides the icon, and
     * setImgRight hides the text.
     */
    public void setTitleRight(String resStr) {
        ivrightImg.setVisibility(View.GONE);
        tvRightView.setVisibility(View.VISIBLE);
        tvRightView.setText(resStr);
    }

    public void setImgRight(int resId) {
        tvRightView.setVisibility(View.GONE);
        ivrightImg.setVisibility(View.VISIBLE);
        ivrightImg.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * Children are appended without clearing the container, so a second call stacks a new view
     * under the first; only initView is invoked here, not setClick, initData or initAdapter.
     */
    public void addChildView(View view) {
        ll_base_layout.addView(view, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        initView();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Only the left icon is handled, by finishing the activity; a click on the right icon
            // falls to default and does nothing in this listener.
            case R.id.iv_left_img:
                finish();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gets the MyProgressDialog instance for this activity with the loading string and calls
        // progressDialogNull on it after the superclass teardown.
        MyProgressDialog.getIntence(this, R.string.loading).progressDialogNull();
    }

}
