/*
 * Stand-in for the com.ab (AndBase) dialog helper, written for this project.
 */
package com.ab.util;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import com.ab.fragment.AbSampleDialogFragment;

/** Shows views in dialogs on their FragmentActivity and removes them again. */
public class AbDialogUtil {

    /** Fragment manager tag of every dialog shown here. */
    private static final String TAG = "AbDialogUtil";

    /** Shows view centred. */
    public static AbSampleDialogFragment showDialog(View view) {
        return showDialog(view, Gravity.CENTER);
    }

    /** Shows view in a dialog placed by gravity (Gravity.BOTTOM: a full-width sheet at the bottom). */
    public static AbSampleDialogFragment showDialog(View view, int gravity) {
        FragmentActivity activity = (FragmentActivity) view.getContext();
        AbSampleDialogFragment fragment = AbSampleDialogFragment.newInstance(view, gravity);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        return fragment;
    }

    /** Dismisses the dialogs showDialog opened on the activity context. */
    public static void removeDialog(Context context) {
        FragmentActivity activity = (FragmentActivity) context;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (TAG.equals(fragment.getTag()) && fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }
}
