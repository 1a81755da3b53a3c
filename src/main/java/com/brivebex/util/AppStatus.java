package com.brivebex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection. getInstance stores the context that
 * isOnline then asks, so call getInstance first.
 */
public class AppStatus {

	private static AppStatus instance = new AppStatus();
	private static Context context;

	public static AppStatus getInstance(Context ctx) {
		context = ctx.getApplicationContext();
		return instance;
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
