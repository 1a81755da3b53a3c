/*
 * Converts between User and a customer object nested under "data". Reading takes user_id, name and
 * email from data.attributes and keeps custom_data as a JSON string. Writing fills the same
 * attributes and sends the key as "signature". DeviceSerializer uses it to build the customer
 * relationship of a device.
 */
package com.synevik.library.serializer;

import com.synevik.library.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSerializer extends BaseSerializer<User> {

    /**
     * When false, buildCustomerRequest leaves user_id out of the attributes entirely.
     */
    private boolean includeUserId;

    public CustomerSerializer(boolean includeUserId) {
        this.includeUserId = includeUserId;
    }

    protected User parseCustomer(JSONObject json) {
        try {
            final JSONObject data = json.getJSONObject("data");
            // A response without data or data.attributes raises JSONException, which is rethrown
            // unchecked.
            final JSONObject attributes = data.getJSONObject("attributes");
            final User customer = new User();
            customer.setUserId(getString(attributes, "user_id"));
            customer.setName(getString(attributes, "name"));
            customer.setEmail(getString(attributes, "email"));

            final JSONObject customData = attributes.optJSONObject("custom_data");
            // A custom_data value that is absent or not an object leaves the user's JSON unset.
            if (customData != null) {
                customer.setJson(customData.toString());
            }

            return customer;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected JSONObject buildCustomerRequest(User customer) throws JSONException {
        final JSONObject payload = new JSONObject();
        final JSONObject attributes = new JSONObject();
        payload.put("type", "customer");

        if (includeUserId) {
            attributes.put("user_id", customer.getUserId());
        }
        // put removes the key for a null value, so a null name, signature or email is omitted
        // rather than sent as JSON null.
        attributes.put("name", customer.getName());
        attributes.put("signature", customer.getKey());
        attributes.put("email", customer.getEmail());

        final JSONObject customerData = customer.getJsonObject();
        if (customerData != null) {
            attributes.put("custom_data", customerData);
        }

        payload.put("attributes", attributes);

        final JSONObject data = new JSONObject();
        data.put("data", payload);

        return data;
    }

    @Override
    protected JSONObject serialize(User data) throws JSONException {
        return buildCustomerRequest(data);
    }

    @Override
    protected User deserialize(JSONObject json) {
        return parseCustomer(json);
    }
}
