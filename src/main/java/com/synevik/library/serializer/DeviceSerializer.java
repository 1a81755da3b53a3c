/*
 * Converts a Device to and from JSON. parseDevice builds the device from data.id and
 * data.attributes through DeviceBuilder, and reads the chat through ChatSerializer when
 * relationships.chat exists. buildDeviceRequest writes the attributes and a relationships object
 * holding the configured application id and the device's user. The user is written by a
 * CustomerSerializer set up with the constructor's user-id flag. The constructor fixes these
 * options, so one instance writes every device the same way.
 */
package com.synevik.library.serializer;

import com.synevik.library.model.Device;
import com.synevik.library.model.DeviceBuilder;
import com.synevik.library.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSerializer extends BaseSerializer<Device> {

    /**
     * Null leaves the application relationship out of written requests.
     */
    private Integer applicationId;
    /**
     * Decides whether the device id is written; parsing reads it either way.
     */
    private boolean includeId;
    private CustomerSerializer customerSerializer;
    private ChatSerializer chatSerializer;

    public DeviceSerializer(Integer applicationId, boolean includeId, boolean isUserIdRequired) {
        this.applicationId = applicationId;
        this.includeId = includeId;
        // The flag only controls whether user_id goes into the nested customer attributes.
        customerSerializer = new CustomerSerializer(isUserIdRequired);
        chatSerializer = new ChatSerializer();
    }

    protected Device parseDevice(JSONObject json) {
        try {
            final JSONObject data = json.getJSONObject("data");
            final JSONObject attributes = data.optJSONObject("attributes");
            final JSONObject relationships = data.optJSONObject("relationships");

            final Device device =
                    new DeviceBuilder()
                            .withDeviceId(getInteger(data, "id"))
                            .withLocale(getString(attributes, "locale"))
                            .withSessions(attributes.optInt("sessions"))
                            .withSecret(getString(attributes, "secret"))
                            .withFirstLaunched(getString(attributes, "first_launch"))
                            .withLastSigned(getString(attributes, "last_seen"))
                            .withTimeZone(getString(attributes, "timezone"))
                            .withAppVersion(getString(attributes, "app_version"))
                            .withDeviceManufacturer(getString(attributes, "device_manufacturer"))
                            .withDeviceModel(getString(attributes, "device_model"))
                            .withNetwork(getString(attributes, "network"))
                            .withOsVersion(getString(attributes, "os_version"))
                            .withDeviceTotalSpace(getDouble(attributes, "device_total_space", 0))
                            .withDeviceFreeSpace(attributes.optDouble("device_free_space", 0))
                            .withDeviceFreeMemory(attributes.optDouble("device_free_memory", 0))
                            .withJailbroken(attributes.optBoolean("jailbroken"))
                            .withPushEnabled(attributes.optBoolean("push_enabled"))
                            .withBatteryLevel(getString(attributes, "battery_level"))
                            .withSdkVersion(getString(attributes, "sdk_version"))
                            .withDeviceName(getString(attributes, "device_name"))
                            .build();

            // ChatSerializer.parseChat reads the chat id from the relationship's own data object,
            // so the expected shape is relationships.chat.data.id.
            if (relationships != null && relationships.has("chat")) {
                device.setChat(chatSerializer.parseChat(relationships.optJSONObject("chat")));
            }

            return device;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected JSONObject buildDeviceRequest(Device device) throws JSONException {
        final JSONObject payload = new JSONObject();
        payload.put("type", "devices");

        // A null device still produces {"data": {"type": "devices"}}.
        if (device != null) {
            if (includeId) {
                // putOpt skips a null id, so a device without one is sent with no id key.
                payload.putOpt("id", device.getDeviceId());
            }

            final JSONObject attributes = new JSONObject();
            // Null attribute values are dropped by put rather than written as JSON null.
            attributes.put("locale", device.getLocale());
            // The app key is sent under the device_id attribute, while the device id itself is the
            // resource id above.
            attributes.put("device_id", device.getAppKey());
            attributes.put("sessions", device.getSessions());
            attributes.put("first_launch", device.getFirstLaunched());
            attributes.put("last_seen", device.getLastSigned());
            attributes.put("timezone", device.getTimeZone());
            attributes.put("app_version", device.getAppVersion());
            attributes.put("device_manufacturer", device.getDeviceManufacturer());
            attributes.put("device_model", device.getDeviceModel());
            attributes.put("os_version", device.getOsVersion());
            attributes.put("device_total_space", device.getDeviceTotalSpace());
            attributes.put("device_free_space", device.getDeviceFreeSpace());
            attributes.put("device_free_memory", device.getDeviceFreeMemory());
            attributes.put("jailbroken", device.isJailbroken());
            attributes.put("push_enabled", device.isPushEnabled());
            attributes.put("battery_level", device.getBatteryLevel());
            attributes.put("sdk_version", device.getSdkVersion());
            attributes.put("device_name", device.getDeviceName());
            attributes.put("secret", device.getSecret());
            attributes.put("network", device.getNetwork());

            payload.put("attributes", attributes);

            // relationships is always written, as an empty object when there is neither an
            // application id nor a user.
            final JSONObject relationships = new JSONObject();
            if (applicationId != null) {
                // Goes through toJsonObject, so the value is the full {"data": {"type":
                // "applications", "id": ...}} wrapper.
                relationships.put("application", new ApplicationSerializer().toJsonObject(applicationId));
            }

            final User user = device.getUser();
            if (user != null) {
                relationships.put("customer", customerSerializer.toJsonObject(user));
            }
            payload.put("relationships", relationships);
        }

        final JSONObject data = new JSONObject();
        data.put("data", payload);

        return data;
    }

    @Override
    protected JSONObject serialize(Device data) throws JSONException {
        return buildDeviceRequest(data);
    }

    @Override
    protected Device deserialize(JSONObject json) {
        return parseDevice(json);
    }
}
