package com.brivebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this device's push registration id for the given sender (project number). An id got
 * before is kept and handed back without asking again. The handler is called on the main thread.
 */
public class GCMClientManager {

	public static final String TAG = "GCMClientManager";
	private static final String PREFS_NAME = "GCMClientManager";
	private static final String PROPERTY_REG_ID = "registration_id";

	private Activity activity;
	private String projectNumber;

	/**
	 * Receives the result of registerIfNeeded. isNewRegistration is false when the stored id was
	 * handed back.
	 */
	public static abstract class RegistrationCompletedHandler {

		public abstract void onSuccess(String registrationId, boolean isNewRegistration);

		public void onFailure(String ex) {
			Log.e(TAG, ex);
		}
	}

	public GCMClientManager(Activity activity, String projectNumber) {
		this.activity = activity;
		this.projectNumber = projectNumber;
	}

	public void registerIfNeeded(final RegistrationCompletedHandler handler) {
		String regId = getPreferences().getString(PROPERTY_REG_ID, "");
		if (regId.isEmpty()) {
			registerInBackground(handler);
		} else {
			handler.onSuccess(regId, false);
		}
	}

	/**
	 * getToken blocks on the network, so it runs off the main thread.
	 */
	private void registerInBackground(final RegistrationCompletedHandler handler) {
		new AsyncTask<Void, Void, String>() {
			private String error;

			@Override
			protected String doInBackground(Void... params) {
				try {
					return InstanceID.getInstance(activity).getToken(projectNumber, "GCM", null);
				} catch (IOException ex) {
					error = "Error: " + ex.getMessage();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				if (regId != null) {
					getPreferences().edit().putString(PROPERTY_REG_ID, regId).apply();
					handler.onSuccess(regId, true);
				} else {
					handler.onFailure(error);
				}
			}
		}.execute();
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
