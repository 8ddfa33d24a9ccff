/*
 * Small TextView and Toast helpers: they fill text with a placeholder when it is empty, format
 * resource strings with arguments, strike text through, and show toasts without letting exceptions
 * escape.
 */
package com.bm.zxjy.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

public class WidgetTools {

  public static class WT_TextView {

    /**
     * Null or empty text shows "--".
     */
    public static void setText(TextView textView, String text) {
      setText(textView, text, "--");
    }

    public static void setText(TextView textView, String text, String nullText) {

      if (TextUtils.isEmpty(text)) {
        textView.setText(nullText);
      } else {
        textView.setText(text);
      }

    }

    /**
     * The resource string is a format pattern; for example, "%s items" with "3" gives "3 items".
     * Its placeholders must match the number and types of the arguments.
     */
    public static void setText(TextView textView, Context mContext, String object, int resId) {
      String text = mContext.getResources().getString(resId);
      textView.setText(String.format(text, object));
    }
    
    /**
     * Same as the String overload but formats an int, so the pattern needs %d or another integer
     * conversion.
     */
    public static void setText(TextView textView, Context mContext, int object, int resId) {
      String text = mContext.getResources().getString(resId);
      textView.setText(String.format(text, object));
    }

    public static void setText(TextView textView, Context mContext, String object1, String object2,
        int resId) {
      String text = mContext.getResources().getString(resId);
      textView.setText(String.format(text, object1, object2));
    }

    public static void setTextViewStyle(TextView textView, String str) {
      textView.setText(str);
      textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

  }


  public static class WT_Toast {
    public static void showToast(Context mContext, String msg, int time) {
      try {
        // time is passed as the Toast duration argument; any exception from creating or showing
        // the toast is printed and not rethrown.
        Toast.makeText(mContext, msg, time).show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }
}
