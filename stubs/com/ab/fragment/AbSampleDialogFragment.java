/*
 * Stand-in for the com.ab (AndBase) sample dialog fragment, written for this project.
 */
package com.ab.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** Dialog without a title that shows a given view; the window is placed by a gravity. */
public class AbSampleDialogFragment extends DialogFragment {

    private View contentView;
    private int gravity = Gravity.CENTER;

    public static AbSampleDialogFragment newInstance(View contentView, int gravity) {
        AbSampleDialogFragment fragment = new AbSampleDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.contentView = contentView;
        fragment.gravity = gravity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view shown before is still inside the earlier dialog's window.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(gravity);
        if (gravity == Gravity.BOTTOM) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
