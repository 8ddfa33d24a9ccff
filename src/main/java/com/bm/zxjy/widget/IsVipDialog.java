/*
 * Builds one VIP prompt from dialog_is_vip and reuses it; showClearDialog shows it only when it is
 * not already up. It uses the same two-line layout ids as the other dialogs but hides the second
 * line, since only one message is set.
 */
package com.bm.zxjy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.ui.activity.my.TabVoucherCenterActivity;
import com.bm.zxjy.utils.Tools;

/**
 * Tells a non-VIP user that certification needs VIP; the right button opens the voucher centre
 * (like MyFragment's own VIP button), the left one only closes.
 */
public class IsVipDialog {

    private Dialog clearBuilder;

    public IsVipDialog(final Context context) {

        View clearView = LayoutInflater.from(context).inflate(
                R.layout.dialog_is_vip, null);

        clearBuilder = new Dialog(context, R.style.common_dialog_bg);

        TextView content = (TextView) clearView
                .findViewById(R.id.common_dialog_content);
        TextView content1 = (TextView) clearView
                .findViewById(R.id.common_dialog_content0);
        Button left = (Button) clearView.findViewById(R.id.btn_choose_left);
        Button right = (Button) clearView.findViewById(R.id.btn_choose_right);

        content.setText(R.string.my_dialog_context);
        // GONE rather than INVISIBLE, so the empty second line takes no space.
        content1.setVisibility(View.GONE);
        left.setText(R.string.my_dialog_btn_left);
        right.setText(R.string.my_dialog_btn_right);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBuilder.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the voucher centre opens without extras.
                // Tools.T_Intent adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
                clearBuilder.dismiss();
                Tools.T_Intent.startActivity(context, TabVoucherCenterActivity.class, null);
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
