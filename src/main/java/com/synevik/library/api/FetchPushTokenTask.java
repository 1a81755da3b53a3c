/*
 * Requests a push token from InstanceID for the sender id, stores it in the session and returns it
 * in a Bundle under the key TOKEN, which InitRequest reads.
 */
package com.synevik.library.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.synevik.library.core.ApiRequest;
import com.synevik.library.core.Logger;

public class FetchPushTokenTask extends ApiRequest<Bundle> {

    private final String senderId;
    private final Context context;

    public FetchPushTokenTask(Context context, String senderId) {
        this.senderId = senderId;
        this.context = context;
    }

    @Override
    public Bundle execute() {
        return fetchToken();
    }

    public Bundle fetchToken() {
        String token = "";
        try {
            token = InstanceID.getInstance(context).getToken(senderId, "GCM", null);
            Logger.debug("InstanceId result token: " + token);
        } catch (Exception ex) {
            Logger.error("PUSHES ARE NOT ENABLED");
        }
        getSession().setPushToken(token);

        Bundle res = new Bundle();
        res.putString("TOKEN", token);
        return res;
    }
}
