package com.brivebex.util;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

/**
 * Waits the given time on the splash screen, then opens the given screen and closes the splash.
 */
public class CountDown extends CountDownTimer {

	private Activity activity;
	private Class<?> target;

	public CountDown(long millisInFuture, long countDownInterval, Activity activity, Class<?> target) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
		activity.startActivity(new Intent(activity, target));
		activity.finish();
	}
}
