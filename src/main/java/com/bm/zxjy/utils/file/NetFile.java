/*
 * Downloads a file from a URL with AbHttpUtil while a non-cancelable dialog shows progress out of
 * 100, then opens the file as an Android package with ACTION_VIEW. The listener's callbacks share
 * state through the fields. onStart inflates the dialog and keeps its bar and label, onProgress
 * updates them, and onFinish dismisses and clears the dialog.
 */
package com.bm.zxjy.utils.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ab.fragment.AbSampleDialogFragment;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbDialogUtil;
import com.ab.view.progress.AbHorizontalProgressBar;
import com.bm.zxjy.R;

import java.io.File;

public class NetFile {
	private AbHorizontalProgressBar mAbProgressBar;
	/**
	 * Progress scale and starting value; the label reads progress/max, for example "0/100".
	 */
	private int max = 100;
	private int progress = 0;
	private TextView maxText;
	private Context mContext;
	public NetFile(Context mContext) {
		this.mContext=mContext; 
	}
	
	private AbSampleDialogFragment mAlertDialog = null;
	@SuppressLint("NewApi")
	public void FielDown(String url){
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		AbFileHttpResponseListener fileHttpResponseListener = new AbFileHttpResponseListener(url){
			
			 @Override
             public void onSuccess(int statusCode, File file) {

				 Intent intent = new Intent(Intent.ACTION_VIEW); 
				    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
				    mContext.startActivity(intent); 
             }

             @Override
             public void onStart() {
                 // onStart must run before onProgress, which uses the bar and label assigned here.
                 View v = LayoutInflater.from(mContext).inflate(R.layout.progress_bar_horizontal, null, false);
                 mAbProgressBar = (AbHorizontalProgressBar) v.findViewById(R.id.horizontalProgressBar);
                 maxText = (TextView) v.findViewById(R.id.maxText);
                 maxText.setText(progress+"/"+String.valueOf(max));
                 mAbProgressBar.setMax(max);
                 mAbProgressBar.setProgress(progress);
                 mAlertDialog = AbDialogUtil.showDialog(v);
                 mAlertDialog.setCancelable(false);
             }

             @Override
             public void onFailure(int statusCode, String content, Throwable error) {
            	 
             }

             @Override
             public void onProgress(long bytesWritten, long totalSize) {
                 super.onProgress(bytesWritten, totalSize);
                 // 文件大小未知或过小时无法计算进度
                 if (totalSize / max == 0) {
                     return;
                 }
                 // The percentage is bytesWritten divided by the bytes per percent. For example,
                 // totalSize 5000 gives 50 bytes per step, so 1250 bytes shows "25/100". A size
                 // under 100 bytes, or a negative unknown size such as -1, truncates the step to
                 // 0, so the early return above skips the update.
                 maxText.setText((bytesWritten/(totalSize/max))+"/"+max);
                 mAbProgressBar.setProgress((int)(bytesWritten/(totalSize/max)));

             }

             @Override
             public void onFinish() {

                 // The null check and reset keep a second onFinish from dismissing the dialog
                 // again.
                 if (mAlertDialog != null) {
                     mAlertDialog.dismiss();
                     mAlertDialog = null;
                 }
             }
         };
         mAbHttpUtil.get(url, fileHttpResponseListener);
	}
	
}
