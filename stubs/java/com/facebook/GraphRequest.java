/*
 * Stand-in for com.facebook.GraphRequest (Facebook Android SDK). The Graph API is on Facebook's
 * servers, which this host cannot reach. Written from the app's callers: /me is answered from the
 * account the setting names (com.facebook.internal.AccountSetting) when the token was issued for
 * that account.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.AccountSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the Graph API. Only /me is made here.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * Asks for the signed-in user's own profile.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * "fields" lists the profile fields to answer, separated by commas; without it only id and
     * name are answered.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main looper, as the real request does after its network call.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse answer() {
        JSONObject account = AccountSetting.read();
        if (account == null || accessToken == null || !accessToken.getUserId().equals(account.optString("id"))) {
            return new GraphResponse(null);
        }
        String fields = parameters.getString("fields");
        try {
            JSONObject me = new JSONObject();
            if (fields == null) {
                me.put("id", account.getString("id"));
                me.put("name", (account.optString("first_name") + " " + account.optString("last_name")).trim());
            } else {
                for (String field : fields.split(",")) {
                    String name = field.trim();
                    if (account.has(name)) {
                        me.put(name, account.get(name));
                    }
                }
            }
            return new GraphResponse(me);
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
