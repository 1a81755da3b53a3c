/*
 * Tracks connectivity and passes it on to registered listeners: onReceive asks AppStatus whether
 * the device is online, stores a three-state flag, then calls every listener, and addListener
 * replays the last known state to each newcomer.
 */
package com.brivebex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class InternetReceiver extends BroadcastReceiver {

	protected List<NetworkReceiverListener> listeners;
	/**
	 * Null until a broadcast settles a state, so listeners added before then hear nothing.
	 */
	protected Boolean isConnected;

	public InternetReceiver() {
		listeners = new ArrayList<NetworkReceiverListener>();
		isConnected = null;
	}

	private void notifyListener(NetworkReceiverListener listener) {
		if (isConnected != null && listener != null) {
			if (isConnected)
				listener.networkAvailable();
			else
				listener.networkUnavailable();
		}
	}

	private void notifyToAll() {
		for (NetworkReceiverListener listener : listeners)
			notifyListener(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getExtras() == null)
			return;

		AppStatus.getInstance(context);
		boolean online = AppStatus.isOnline();
		if (online) {
			isConnected = true;
		} else {
			// When offline without this extra set, the previous value is kept and re-sent to all
			// listeners.
			if (intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
				isConnected = false;
			}
		}

		notifyToAll();
	}

	public void addListener(NetworkReceiverListener listener) {
		listeners.add(listener);
		notifyListener(listener);
	}

	public void removeListener(NetworkReceiverListener listener) {
		listeners.remove(listener);
	}
}
