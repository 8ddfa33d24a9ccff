/*
 * Stand-in for the com.ab (AndBase) toast helper, written for this project.
 */
package com.ab.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class AbToastUtil {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
