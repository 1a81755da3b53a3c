/*
 * Registers a new device with a POST authorized by the product id and secret, then saves the
 * device in the session. getBody builds the device from the launch time, locale, device info and
 * push token. parseDevice copies the server-assigned id and secret onto that same object, and
 * onResult stores it.
 */
package com.synevik.library.api;

import android.content.Context;
import android.text.TextUtils;

import com.synevik.library.core.ApiUrls;
import com.synevik.library.core.Logger;
import com.synevik.library.model.Device;
import com.synevik.library.model.DeviceBuilder;
import com.synevik.library.serializer.DeviceSerializer;
import com.synevik.library.util.DateUtils;
import com.synevik.library.util.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RegisterDeviceRequest extends PostRequest<Device> {

    private final Context context;
    private String pushToken;
    private int companyId;

    private Device device;
    private String productSecret;
    private DeviceSerializer deviceSerializer;

    public RegisterDeviceRequest(Context context, int companyId, String secret, String pushToken) {
        // Used only to parse the reply; getBody serializes with its own instance.
        this.deviceSerializer = new DeviceSerializer(companyId, false, false);
        this.companyId = companyId;
        this.productSecret = secret;
        this.pushToken=pushToken;
        this.context = context;
    }

    protected Device parseDevice(String body) {
        Device parsedDevice = deviceSerializer.parse(body);
        // Only the secret and id come from the reply; every other field stays as built locally.
        device.setSecret(parsedDevice.getSecret());
        device.setDeviceId(parsedDevice.getDeviceId());
        return device;
    }

    protected void saveDevice(Device device) throws JSONException {
        if (device != null) {
            // With a push token, the session is marked push-enabled and takes the user held by the
            // built device.
            if (!TextUtils.isEmpty(pushToken)) {
                getSession().setPushEnabled(true);
                getSession().setUser(this.device.getUser());
            }
            Logger.debug("Saving device in RegisterDeviceCommand : " + ((device != null) ? new DeviceSerializer(companyId, true, true).toJsonString(device) : "null"));
            getSession().setDevice(device);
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
        return ApiUrls.devicesUrl();
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The company id is sent here as the product id.
        headers.put("Authorization", "Bearer product=\"" + companyId + "\" secret=\"" + productSecret + "\"");
        return headers;
    }

    @Override
    protected String getBody() throws JSONException {
        DeviceBuilder builder = new DeviceBuilder();
        builder.withFirstLaunched(DateUtils.format(System.currentTimeMillis()));
        builder.withLocale(context.getResources().getConfiguration().locale.toString());
        // Without a token, the app key and push flag are left as DeviceBuilder sets them.
        if(!TextUtils.isEmpty(pushToken)) {
            builder.withAppKey(pushToken);
            builder.withPushEnabled(true);
        }
        // Kept in the field so parseDevice and saveDevice work on the object that was sent.
        device = builder.build();

        DeviceInfoUtils.fill(context, device);

        return new DeviceSerializer(companyId, false, false).toJsonString(device);
    }
}
