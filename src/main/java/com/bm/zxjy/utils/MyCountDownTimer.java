package com.bm.zxjy.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.bm.zxjy.R;

/**
 * Count-down on a "get code" button: while running the button shows the remaining seconds and is
 * disabled; at the end it shows R.string.register_get_code again and takes clicks.
 */
public class MyCountDownTimer extends CountDownTimer {

	private TextView button;
	private View.OnClickListener listener;

	public MyCountDownTimer(TextView button, long millisInFuture, long countDownInterval,
			View.OnClickListener listener) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.listener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(millisUntilFinished / 1000L + "s");
	}

	@Override
	public void onFinish() {
		button.setText(R.string.register_get_code);
		button.setEnabled(true);
		button.setOnClickListener(listener);
	}
}
