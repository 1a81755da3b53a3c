/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService (play-services-gcm). Pushes come
 * from Google's GCM servers through Google Play services on a device; this host has neither, and
 * the artifact is not served. Written from the app's callers: the service base whose
 * onMessageReceived the app overrides. Nothing delivers pushes to it yet.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * A push from the sender id from, its data as key/value pairs.
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
