/*
 * Brings the client to a usable state in a fixed order. It measures the clock offset to the
 * server, gets a push token if none is known, registers or updates the device, and creates a chat
 * if the session has none. Each step runs its request synchronously and shares this session, so
 * later steps read what earlier ones stored. The device and chat end up in both the session and
 * the returned SyneVikSpec.
 */
package com.synevik.library.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.synevik.library.core.ApiRequest;
import com.synevik.library.core.Logger;
import com.synevik.library.model.Chat;
import com.synevik.library.model.Device;
import com.synevik.library.model.SyneVikSpec;
import com.synevik.library.model.User;
import com.synevik.library.serializer.DeviceSerializer;
import com.synevik.library.util.DeviceInfoUtils;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;

public class InitRequest extends ApiRequest<SyneVikSpec>  {

    private final Context context;
    private final int companyId;
    private final String productKey;
    private final String senderId;

    public InitRequest(Context context, int companyId, String productKey, String senderId) {
        this.context = context;
        this.companyId = companyId;
        this.productKey = productKey;
        this.senderId = senderId;
    }

    @Override
    public SyneVikSpec execute() throws ServerException, IOException, JSONException {
        return initialize();
    }

    public SyneVikSpec initialize() throws ServerException, IOException, JSONException {
        SyneVikSpec syneVikSpec = new SyneVikSpec();

        Logger.debug("GETTING_TIME_SHIFT");
        long timeBegin = System.currentTimeMillis();
        TimeRequest timeRequest = new TimeRequest();
        Bundle timeRes = timeRequest.execute();
        Calendar cal = (Calendar) timeRes.getSerializable("CALENDAR");
        // half of the round trip is taken as the network latency
        long timeLatency = (System.currentTimeMillis() - timeBegin)/2;
        if (cal != null) {
            // The server's time is half a round trip old on arrival. Example: local 10000 ms,
            // server 9000 ms, round trip 400 ms gives shift = 1000 - 200 = 800 ms.
            long diff = System.currentTimeMillis() - cal.getTimeInMillis();
            long shift = diff - timeLatency;
            getSession().setTimeShift(shift);
        }
        else {
            // Without a parsed server time, the shift falls back to half the round trip.
            getSession().setTimeShift(timeLatency);
        }
        Logger.debug(timeRes);

        Logger.debug("GETTING_GCM_INFO");
        String token = getSession().getPushToken();
        // A fetch runs only when push is not yet enabled and no token is stored; otherwise the
        // stored token is reused.
        if (!getSession().isPushEnabled() && TextUtils.isEmpty(token)) {
            Logger.debug("Starting Registration in Gcm");

            // The task gets this session so the token it fetches is saved there too.
            FetchPushTokenTask fetchTask = new FetchPushTokenTask(context, senderId);
            fetchTask.setSession(getSession());
            Bundle tokenRes = fetchTask.fetchToken();

            token = tokenRes.getString("TOKEN");
        }
        Logger.debug(token);

        Device device = getSession().getDevice();
        // A device is registered only when the session has none; otherwise an update is sent for
        // the stored device.
        if (device == null) {
            RegisterDeviceRequest registerRequest = new RegisterDeviceRequest(context, companyId, productKey, token);
            registerRequest.setSession(getSession());
            device = registerRequest.execute();
        } else {
            // Update failures are logged and not rethrown. If execute throws, device still holds
            // the locally filled object, and the finally block falls back to the session's device
            // only when the update returned null.
            try {
                DeviceInfoUtils.fill(context, device);
                // A non-empty token becomes the device's app key and marks push as enabled on it.
                if(!TextUtils.isEmpty(token)) {
                    device.setAppKey(token);
                    device.setPushEnabled(true);
                }

                User user = getSession().getUser();
                UpdateDeviceRequest updateRequest = new UpdateDeviceRequest(device, user, companyId, token);
                updateRequest.setSession(getSession());
                device = updateRequest.execute();
            } catch (Exception ex) {
                Logger.error(ex);
            } finally {
                if (device == null) {
                    device = getSession().getDevice();
                }
            }
        }

        getSession().setProductId(companyId);

        Logger.debug("Saving device in InitiSyneVikCommand : " + ((device != null) ? new DeviceSerializer(companyId, true, true).toJsonString(device) : "null"));
        getSession().setDevice(device);
        Logger.debug(device);

        Chat chat = getSession().getChat();
        if(chat == null) {
            // The company id is used as the new chat's product id, and the device passed in
            // supplies the chat request's credentials.
            CreateChatRequest chatRequest = new CreateChatRequest(device, companyId);
            chatRequest.setSession(getSession());
            chat = chatRequest.execute();
        }
        Logger.debug(chat);

        syneVikSpec.setDevice(device);
        syneVikSpec.setChat(chat);

        return syneVikSpec;
    }
}
