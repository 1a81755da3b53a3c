/*
 * Logs each push's message field, then calls ChatFacade.handlePushMessage with this service as the
 * context. The payload itself is not passed on.
 */
package com.synevik.library.core;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class SyneVikGCMListenerService extends GcmListenerService {

    public SyneVikGCMListenerService() {
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.debug("GCM message "+data.getString("message"));
        ChatFacade.handlePushMessage(this);

    }
}
