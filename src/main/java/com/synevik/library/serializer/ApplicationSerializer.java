/*
 * Builds the application identifier object {"data": {"type": "applications", "id": id}}. serialize
 * returns it, and ChatSerializer and DeviceSerializer embed it as an application relationship.
 */
package com.synevik.library.serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSerializer extends BaseSerializer<Integer> {

    protected Integer parseId(JSONObject json) {
        try {
            // Only checks that the response carries a data object; no id is read from it.
            json.getJSONObject("data");
            return null;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected JSONObject buildRequest(Integer id) throws JSONException {
        final JSONObject application = new JSONObject();
        application.put("type", "applications");
        // org.json drops the key when the value is null, so a null id yields an object with only
        // "type".
        application.put("id", id);

        final JSONObject data = new JSONObject();
        data.put("data", application);

        return data;
    }

    @Override
    protected JSONObject serialize(Integer data) throws JSONException {
        return buildRequest(data);
    }

    @Override
    protected Integer deserialize(JSONObject json) {
        return parseId(json);
    }
}
