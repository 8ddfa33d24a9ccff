/*
 * Builds one login-expired dialog from dialog_is_login, with two lines of text, and reuses it;
 * showClearDialog only shows it when it is not already up. The login button dismisses the dialog
 * first, then clears the user and code held by BMApplication and opens LoginActivity, so later
 * screens see no logged-in user.
 */
package com.bm.zxjy.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.ui.activity.LoginActivity;

/**
 * Shown when the server says the login is no longer valid. The right button clears the stored
 * user and login code (as the logout in MyInfoEditActivity does), opens LoginActivity and
 * finishes the calling screen; the left one only closes.
 */
public class IsLoginDialog {

    private Dialog clearBuilder;

    /**
     * The click handler keeps this context, so it must stay valid until the dialog is closed.
     */
    public IsLoginDialog(final Context context) {

        View clearView = LayoutInflater.from(context).inflate(
                R.layout.dialog_is_login, null);

        clearBuilder = new Dialog(context, R.style.common_dialog_bg);

        TextView content = (TextView) clearView
                .findViewById(R.id.common_dialog_content);
        TextView content1 = (TextView) clearView
                .findViewById(R.id.common_dialog_content0);
        Button left = (Button) clearView.findViewById(R.id.btn_choose_left);
        Button right = (Button) clearView.findViewById(R.id.btn_choose_right);

        content.setText(R.string.my_dialog_login);
        content1.setText(R.string.my_dialog_hint);
        left.setText(R.string.my_dialog_btn_cancel);
        right.setText(R.string.my_dialog_btn_login);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBuilder.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBuilder.dismiss();
                BMApplication application = BMApplication.getInstance();
                application.setUser(null);
                application.setCode(null);

                Intent intent = new Intent(context, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing LoginActivity in
                // the task instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // From an Activity, the intent starts in the same task and the caller is finished
                // so Back does not return to it. Any other Context has no task of its own, so
                // NEW_TASK is added.
                if (context instanceof Activity) {
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        clearBuilder.setContentView(clearView);
    }

    public void showClearDialog() {
        if (!clearBuilder.isShowing()) {
            clearBuilder.show();
        }
    }
}
