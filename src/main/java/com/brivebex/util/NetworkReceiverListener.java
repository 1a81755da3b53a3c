/*
 * Callbacks InternetReceiver invokes once its connectivity state is known.
 */
package com.brivebex.util;

public interface NetworkReceiverListener {

	public abstract void networkAvailable();

	public abstract void networkUnavailable();
}
