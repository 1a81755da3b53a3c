/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService (play-services-gcm). Pushes come
 * from Google's GCM servers through Google Play services on a device; this host has neither, and
 * the artifact is not served. Written from the app's callers: the service base whose
 * onMessageReceived the app overrides. GcmHost starts it with each push, as GcmReceiver does.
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

    /**
     * A push the service was started with (action com.google.android.c2dm.intent.RECEIVE): its
     * extras are the data, with the sender id under "from". Handled on the thread that starts the
     * service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && GcmHost.ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
