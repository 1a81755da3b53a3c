/*
 * Stand-in for the device's part of GCM, which Google Play services does on a phone: it keeps a
 * connection to Google's servers (mtalk.google.com) and, for each push sent to one of the app's
 * tokens, has the app's GcmReceiver start the service the manifest declares for
 * com.google.android.c2dm.intent.RECEIVE. Neither Play services nor Google's servers exist here.
 * The backend replacement (stubs/server) keeps what is sent to a token; deliver() takes it for
 * each token InstanceID issued to this install and starts that service with each push, as
 * GcmReceiver does. Nothing calls deliver() by itself: whoever plays the device (a test) does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands the pushes waiting for this install to its listener service.
 */
public final class GcmHost {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** Where the device takes its pushes (plain HTTP here; stubs/hosts maps the name). */
    static final String RECEIVE_URL = "http://mtalk.google.com/gcm/receive";
    /** InstanceID's store, holding each token under "token|<sender>|<scope>". */
    static final String INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    private GcmHost() {
    }

    /**
     * Takes the pushes waiting for each token of this install and starts the app's listener
     * service once for each, with the push's data and its token's sender as "from" in the extras.
     * Returns how many were delivered.
     */
    public static int deliver(Context context) throws IOException, JSONException {
        Intent receive = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        ServiceInfo service = context.getPackageManager().resolveService(receive, 0).serviceInfo;
        int delivered = 0;
        for (Map.Entry<String, ?> stored : context.getSharedPreferences(INSTANCE_ID, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (!stored.getKey().startsWith("token|")) {
                continue;
            }
            String sender = stored.getKey().split("\\|")[1];
            JSONArray pushes = take((String) stored.getValue());
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject data = pushes.getJSONObject(i);
                Intent push = new Intent(receive).setClassName(service.packageName, service.name).putExtra("from", sender);
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    push.putExtra(key, data.getString(key));
                }
                context.startService(push);
                delivered++;
            }
        }
        return delivered;
    }

    /** The pushes Google holds for the token, oldest first; Google forgets them once taken. */
    private static JSONArray take(String token) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(RECEIVE_URL).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(body.toString("UTF-8")).getJSONArray("pushes");
    }
}
