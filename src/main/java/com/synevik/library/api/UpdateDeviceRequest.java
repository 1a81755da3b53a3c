/*
 * Sends the device's current state with a PATCH authorized by its own id and secret, then replaces
 * the session's device with the server's version. saveDevice takes the sessions and user from the
 * sent device rather than from the reply. A chat in the reply is tagged with the company id and
 * saved. Push is marked enabled exactly when a non-empty token was given.
 */
package com.synevik.library.api;

import android.text.TextUtils;

import com.synevik.library.core.ApiUrls;
import com.synevik.library.core.Logger;
import com.synevik.library.model.Chat;
import com.synevik.library.model.Device;
import com.synevik.library.model.User;
import com.synevik.library.serializer.DeviceSerializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UpdateDeviceRequest extends PatchRequest<Device> {

    private Device device;
    private String pushToken;
    private int companyId;
    private User user;

    /**
     * The user is attached to the device when the request runs (prepare), so the caller's device
     * is changed too.
     */
    public UpdateDeviceRequest(Device device, User user, int companyId, String pushToken) {
        this.device = device;
        this.companyId = companyId;
        this.pushToken=pushToken;
        this.user = user;
    }

    /**
     * A null device (the caller read the session before the first init had stored one) is taken
     * from the session, which the init queued ahead of this request has filled by now.
     */
    @Override
    protected void prepare() {
        if (device == null) {
            device = getSession().getDevice();
        }
        this.device.setUser(user);
    }

    protected Device parseDevice(String body) {
        // The reply is parsed with both serializer flags set, while getBody sends with the first
        // one off.
        return new DeviceSerializer(companyId, true, true).parse(body);
    }

    protected void saveDevice(Device device) throws JSONException {
        if (device != null) {
            Chat chat = device.getChat();
            if (chat != null) {
                chat.setProductId(companyId);
                getSession().setChat(chat);
            }
            // Sessions and user are taken from the sent device, not from the reply.
            device.setSessions(this.device.getSessions());
            Logger.debug("Saving device in UpdateDeviceCommand : " + ((device != null) ? new DeviceSerializer(companyId, true, true).toJsonString(device) : "null"));
            getSession().setDevice(device);

            device.setUser(this.device.getUser());
            getSession().setUser(device.getUser());

            // An empty or null token turns push off in the session even if it was on before.
            boolean isPushEnabled = !TextUtils.isEmpty(pushToken);
            getSession().setPushEnabled(isPushEnabled);
        }
    }

    @Override
    protected void onResult(Device result) throws JSONException {
        saveDevice(result);
    }

    @Override
    protected Device parseResponse(String body) {
        return parseDevice(body);
    }

    @Override
    protected String getUrl() {
        // Uses the device that prepare may have replaced from the session.
        return ApiUrls.deviceUrl(device.getDeviceId());
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer device=\"" + device.getDeviceId() + "\" secret=\"" + device.getSecret() + "\"");
        return headers;
    }

    @Override
    protected String getBody() throws JSONException {
        return new DeviceSerializer(companyId, false, true).toJsonString(device);
    }
}
