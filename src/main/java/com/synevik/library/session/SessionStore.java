/*
 * Every value lives in one private preferences file under the fixed keys below, so a new
 * SessionStore built on any context sees what an earlier one wrote. Device, chat and user are
 * written through putJson and parsed again by their serializers on each read. The other values map
 * straight to typed preference calls, with false, 0 or null as the default for a key never
 * written. All writes use apply(), so a read made right after a set already sees the new value.
 */
package com.synevik.library.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.synevik.library.core.Logger;
import com.synevik.library.model.Chat;
import com.synevik.library.model.Device;
import com.synevik.library.model.User;
import com.synevik.library.serializer.ChatSerializer;
import com.synevik.library.serializer.CustomerSerializer;
import com.synevik.library.serializer.DeviceSerializer;

import org.json.JSONException;

/**
 * Session kept in SharedPreferences, so it survives app restarts. Device, chat and user are stored
 * as the JSON their serializers write; every getter reads the stored value again, so it returns a
 * fresh object. Setting null removes the value. A value that cannot be written is only logged.
 */
public class SessionStore implements Session {

    /**
     * The name of the preferences file; values written under another name are not read back.
     */
    private static final String PREFS_NAME = "synevik_session";

    /**
     * These strings are the stored keys, so renaming one makes values saved under the old key
     * unreachable.
     */
    private static final String KEY_DEVICE = "DEVICE";
    private static final String KEY_CHAT = "CHAT";
    private static final String KEY_USER = "USER";
    private static final String KEY_PUSH_TOKEN = "PUSH_TOKEN";
    private static final String KEY_PUSH_ENABLED = "PUSH_ENABLED";
    private static final String KEY_TIME_SHIFT = "TIME_SHIFT";
    private static final String KEY_PRODUCT_ID = "PRODUCT_ID";
    private static final String KEY_INITIALIZED = "INITIALIZED";
    private static final String KEY_FINISHED = "FINISHED";

    /**
     * One handle is kept for the object's life, and every getter reads through it.
     */
    private final SharedPreferences preferences;

    public SessionStore(Context context) {
        // The application context is used, so the store does not keep the passed activity or
        // service alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Written with the id and user id included; the application relationship is left out.
     */
    private DeviceSerializer deviceSerializer() {
        // A new serializer is built on every read and write, with the same arguments both ways, so
        // the JSON written and the JSON parsed keep the same fields.
        return new DeviceSerializer(null, true, true);
    }

    @Override
    public Device getDevice() {
        String json = preferences.getString(KEY_DEVICE, null);
        // A missing key returns null without calling the serializer.
        return json != null ? deviceSerializer().parse(json) : null;
    }

    @Override
    public void setDevice(Device device) {
        try {
            // A null device reaches putJson as null, which deletes the key instead of storing the
            // text "null".
            putJson(KEY_DEVICE, device != null ? deviceSerializer().toJsonString(device) : null);
        } catch (JSONException e) {
            // The exception comes before putJson runs, so the previously stored device stays in
            // place.
            Logger.error(e);
        }
    }

    /**
     * Only the chat id comes back; the product id is not stored with it.
     */
    @Override
    public Chat getChat() {
        String json = preferences.getString(KEY_CHAT, null);
        // Read and write both use a default ChatSerializer, so the two must stay in step if its
        // fields change.
        return json != null ? new ChatSerializer().parse(json) : null;
    }

    @Override
    public void setChat(Chat chat) {
        try {
            putJson(KEY_CHAT, chat != null ? new ChatSerializer().toJsonString(chat) : null);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    @Override
    public User getUser() {
        String json = preferences.getString(KEY_USER, null);
        // The same constructor argument is used in setUser; changing only one side would parse
        // JSON with a different field set from the one written.
        return json != null ? new CustomerSerializer(true).parse(json) : null;
    }

    @Override
    public void setUser(User user) {
        try {
            putJson(KEY_USER, user != null ? new CustomerSerializer(true).toJsonString(user) : null);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * The single write path for the JSON values: a string is stored, null deletes the key.
     */
    private void putJson(String key, String json) {
        if (json != null) {
            // apply() updates the in-memory values at once and writes to disk in the background
            // without reporting errors.
            preferences.edit().putString(key, json).apply();
        } else {
            preferences.edit().remove(key).apply();
        }
    }

    @Override
    public String getPushToken() {
        return preferences.getString(KEY_PUSH_TOKEN, null);
    }

    @Override
    public void setPushToken(String token) {
        // Passing null to putString removes the key, so a cleared token reads back as null.
        preferences.edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    @Override
    public boolean isPushEnabled() {
        return preferences.getBoolean(KEY_PUSH_ENABLED, false);
    }

    @Override
    public void setPushEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }

    @Override
    public long getTimeShift() {
        // 0 is returned until a shift is stored, which means no correction against the server
        // clock.
        return preferences.getLong(KEY_TIME_SHIFT, 0);
    }

    @Override
    public void setTimeShift(long shift) {
        preferences.edit().putLong(KEY_TIME_SHIFT, shift).apply();
    }

    @Override
    public int getProductId() {
        // 0 is returned when no product id has been stored.
        return preferences.getInt(KEY_PRODUCT_ID, 0);
    }

    @Override
    public void setProductId(int productId) {
        preferences.edit().putInt(KEY_PRODUCT_ID, productId).apply();
    }

    @Override
    public boolean isInitialized() {
        // Reads false until setInitialized(true) has been applied, including on the first run
        // after install.
        return preferences.getBoolean(KEY_INITIALIZED, false);
    }

    @Override
    public void setInitialized(boolean initialized) {
        preferences.edit().putBoolean(KEY_INITIALIZED, initialized).apply();
    }

    /**
     * Nothing in the library writes this flag, so it reads false.
     */
    @Override
    public boolean isFinished() {
        return preferences.getBoolean(KEY_FINISHED, false);
    }
}
