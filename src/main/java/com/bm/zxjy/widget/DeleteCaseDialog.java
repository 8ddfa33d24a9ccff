/*
 * Builds one confirm dialog from dialog_delete_case in the constructor and reuses it;
 * showClearDialog shows it only when it is not already up, so repeated taps do not stack copies.
 * The listener is read at click time, so setListener may be called before or after showing. With a
 * null listener, the delete button only closes the dialog.
 */
package com.bm.zxjy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.zxjy.R;
import com.bm.zxjy.listeners.DeleteCaseListener;

/**
 * Asks before deleting a case; the right button calls the listener's delete() and closes, the
 * left one only closes.
 */
public class DeleteCaseDialog {

    private Dialog clearBuilder;

    /**
     * May stay null; it is checked on each delete click.
     */
    private DeleteCaseListener listener;

    public DeleteCaseDialog(Context context) {

        View clearView = LayoutInflater.from(context).inflate(
                R.layout.dialog_delete_case, null);

        clearBuilder = new Dialog(context, R.style.common_dialog_bg);

        TextView content = (TextView) clearView
                .findViewById(R.id.common_dialog_content);
        Button left = (Button) clearView.findViewById(R.id.btn_choose_left);
        Button right = (Button) clearView.findViewById(R.id.btn_choose_right);

        content.setText(R.string.case_dialog);
        left.setText(R.string.my_dialog_btn_cancel);
        right.setText(R.string.my_dialog_btn_detele);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBuilder.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // delete() runs before dismiss, so the listener's work happens while the
                    // dialog is still on screen.
                    listener.delete();
                }
                clearBuilder.dismiss();
            }
        });

        clearBuilder.setContentView(clearView);
    }

    public void setListener(DeleteCaseListener listener) {
        this.listener = listener;
    }

    public void showClearDialog() {
        if (!clearBuilder.isShowing()) {
            clearBuilder.show();
        }
    }
}
