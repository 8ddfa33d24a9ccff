/*
 * Holds the text for a main line, an optional second line and button labels, then builds one of
 * five dialog variants on demand. Each build method inflates its own layout, creates a new Dialog
 * in clearBuilder, copies the stored strings into it and, for variants with buttons, routes clicks
 * to the DialogClick callback with a tag naming the variant. A build method must run before
 * showClearDialog, closeClearDialog or setCancel, which do nothing while clearBuilder is null.
 * Button clicks only notify the callback; the caller decides whether to close the dialog.
 */
package com.bm.zxjy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zxjy.R;

public class CommonDialog {

    /**
     * The dialog from the most recent build call; each build replaces it, and recycleClearDialog
     * sets it back to null.
     */
    private Dialog clearBuilder;

    /**
     * Receives button presses; the constructors taking fewer strings leave it unset, and the
     * no-button variants attach no listeners.
     */
    private DialogClick click;

    /**
     * Text views found in whichever layout was last inflated; content1 is not looked up by the
     * one-button and no-button variants.
     */
    private TextView content,content1;

    private Button left, right;


    /**
     * Copied into the views at build time, so setCancelStr affects only dialogs built afterwards.
     */
    private String cancelStr, confimStr, contentStr,contentStr1;

    public CommonDialog(String contentStr,String contentStr1, String cancelStr, String confimStr, DialogClick click) {

        this.contentStr = contentStr;
        this.contentStr1 = contentStr1;
        this.cancelStr = cancelStr;
        this.confimStr = confimStr;
        this.click = click;
    }

    public CommonDialog(String contentStr, String cancelStr, String confimStr, DialogClick click) {

        this.contentStr = contentStr;
        this.cancelStr = cancelStr;
        this.confimStr = confimStr;
        this.click = click;
    }

    /**
     * Fits oneButtonDialog, which uses cancelStr as the label of its single button.
     */
    public CommonDialog(String contentStr, String cancelStr, DialogClick click) {

        this.contentStr = contentStr;
        this.cancelStr = cancelStr;
        this.click = click;
    }

    /**
     * Fits noButtonDialog, which shows only contentStr.
     */
    public CommonDialog(String contentStr) {
        this.contentStr = contentStr;
    }

    /**
     * Fits noButtonTwoDialog, which shows both lines and no buttons.
     */
    public CommonDialog(String contentStr,String contentStr1) {
        this.contentStr = contentStr;
        this.contentStr1 = contentStr1;
    }


    /**
     * Builds the variant with two text lines and two buttons without showing it; left reports
     * cancel(1), right reports confim(1).
     */
    public void twoViewDialog(Context context) {

        View clearView = LayoutInflater.from(context).inflate(
                R.layout.dialog_is_vip, null);

        clearBuilder = new Dialog(context, R.style.common_dialog_bg);

        content = (TextView) clearView
                .findViewById(R.id.common_dialog_content);
        content1 = (TextView) clearView
                .findViewById(R.id.common_dialog_content0);

        left = (Button) clearView.findViewById(R.id.btn_choose_left);
        right = (Button) clearView.findViewById(R.id.btn_choose_right);

        content1.setText(this.contentStr1);
        content.setText(this.contentStr);
        left.setText(this.cancelStr);
        right.setText(this.confimStr);

        // One listener serves both buttons and tells them apart by view id, so the ids here must
        // match those in dialog_is_vip.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.btn_choose_left:
                        click.cancel(1);
                        break;
                    case R.id.btn_choose_right:
                        click.confim(1);
                        break;

                    default:
                        break;
                }

            }

        };


        left.setOnClickListener(clickListener);
        right.setOnClickListener(clickListener);

        clearBuilder.setContentView(clearView);
    }


    /**
     * Same layout as twoViewDialog but with the second line hidden and the first centred; buttons
     * report tag 2.
     */
    public void oneViewDialog(Context context){

        View clearView = LayoutInflater.from(context).inflate(
                R.layout.dialog_is_vip, null);

        clearBuilder = new Dialog(context, R.style.common_dialog_bg);

        content = (TextView) clearView
                .findViewById(R.id.common_dialog_content);
        content1 = (TextView) clearView
                .findViewById(R.id.common_dialog_content0);

        // Replacing the layout params drops any positioning rules the layout file gave this view;
        // with a parent-wide width, the horizontal gravity below centres the text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.CENTER_HORIZONTAL);
        content.setLayoutParams(params);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // GONE rather than INVISIBLE, so the hidden line takes no space.
        content1.setVisibility(View.GONE);


        left = (Button) clearView.findViewById(R.id.btn_choose_left);
        right = (Button) clearView.findViewById(R.id.btn_choose_right);

        content.setText(this.contentStr);
        left.setText(this.cancelStr);
        right.setText(this.confimStr);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.btn_choose_left:
                        click.cancel(2);
                        break;
                    case R.id.btn_choose_right:
                        click.confim(2);
                        break;

                    default:
                        break;
                }

            }

        };


        left.setOnClickListener(clickListener);
        right.setOnClickListener(clickListener);

        clearBuilder.setContentView(clearView);
    }


    /**
     * The single button carries cancelStr as its label but reports confim(3), not cancel.
     */
    public void oneButtonDialog(Context context) {

        View clearView = LayoutInflater.from(context).inflate(
                R.layout.common_dialog_one_button, null);

        clearBuilder = new Dialog(context, R.style.common_dialog_bg);

        content = (TextView) clearView
                .findViewById(R.id.common_dialog_content);

        left = (Button) clearView.findViewById(R.id.btn_choose);

        content.setText(this.contentStr);
        left.setText(this.cancelStr);


        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.btn_choose:
                        click.confim(3);
                        break;

                    default:
                        break;
                }

            }

        };


        left.setOnClickListener(clickListener);

        clearBuilder.setContentView(clearView);
    }

    /**
     * No listeners are attached, so only closeClearDialog, recycleClearDialog or a user cancel
     * removes this dialog.
     */
    public void noButtonDialog(Context context) {

        View clearView = LayoutInflater.from(context).inflate(
                R.layout.common_dialog_no_button, null);

        clearBuilder = new Dialog(context, R.style.common_dialog_bg);

        content = (TextView) clearView
                .findViewById(R.id.common_dialog_content);

        content.setText(this.contentStr);

        clearBuilder.setContentView(clearView);
    }



    /**
     * Uses its own layout with separate ids for the two lines.
     */
    public void noButtonTwoDialog(Context context) {

        View clearView = LayoutInflater.from(context).inflate(
                R.layout.common_dialog_no_button_two, null);

        clearBuilder = new Dialog(context, R.style.common_dialog_bg);

        content = (TextView) clearView
                .findViewById(R.id.common_dialog_content_one);

        content1 = (TextView) clearView
                .findViewById(R.id.common_dialog_content_two);

        content.setText(this.contentStr);
        content1.setText(this.contentStr1);

        clearBuilder.setContentView(clearView);
    }


    /**
     * Hides the dialog but keeps it, so showClearDialog can show it again without rebuilding.
     */
    public void closeClearDialog() {

        if (clearBuilder != null) {
            clearBuilder.dismiss();
        }
    }

    /**
     * The isShowing check prevents a second show call on an already visible dialog.
     */
    public void showClearDialog() {

        if (clearBuilder != null && !clearBuilder.isShowing()) {
            clearBuilder.show();
        }
    }


    public boolean isShowingDialogs(){
        return clearBuilder != null && clearBuilder.isShowing();
    }

    /**
     * After this, show, close and setCancel do nothing until a build method runs again.
     */
    public void recycleClearDialog() {

        if (clearBuilder != null) {

            if (clearBuilder.isShowing()) {
                clearBuilder.dismiss();
            }

            clearBuilder = null;
        }
    }


    /**
     * Tags: 1 from twoViewDialog, 2 from oneViewDialog, 3 from oneButtonDialog (confim only).
     */
    public interface DialogClick {

        void cancel(int tag);

        void confim(int tag);
    }

    public String getCancelStr() {
        return cancelStr;
    }

    public void setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
    }

    /**
     * Applies only to the current dialog; a later build creates a fresh Dialog, so call this again
     * after building.
     */
    public void setCancel(boolean state){
        if (clearBuilder != null) {
            clearBuilder.setCancelable(state);
        }
    }
}
