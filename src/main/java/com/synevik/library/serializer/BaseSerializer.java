/*
 * Base for the JSON serializers: parse builds a JSONObject from a string and passes it to the
 * subclass deserialize, and toJsonObject and toJsonString run the subclass serialize. The static
 * getters return null or a default when the object is null or lacks the field, and sneakyThrow
 * rethrows JSONException unchecked.
 */
package com.synevik.library.serializer;

import com.synevik.library.util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSerializer<T> {

    protected static double getDouble(JSONObject jsonObject, String field, double defaultValue) {
        // The has check separates an absent field, which gets the default, from a present
        // non-numeric one, for which optDouble returns NaN.
        return (jsonObject != null && jsonObject.has(field)) ? jsonObject.optDouble(field) : defaultValue;
    }

    protected static String getString(JSONObject jsonObject, String field) {
        return (jsonObject != null && jsonObject.has(field)) ? jsonObject.optString(field) : null;
    }

    protected static Integer getInteger(JSONObject jsonObject, String field) {
        // A present but non-numeric value comes back as 0 from optInt; only an absent field or a
        // null object gives null.
        return (jsonObject != null && jsonObject.has(field)) ? jsonObject.optInt(field) : null;
    }

    protected static Date getDate(JSONObject jsonObject, String field) {
        try {
            String formatted = getString(jsonObject, field);
            if (formatted == null || formatted.isEmpty()) {
                return null;
            }
            Calendar calendar = DateUtils.parse(formatted);
            return calendar.getTime();
        } catch (ParseException ignore) {
            // A malformed date is printed and read as null instead of failing the whole parse.
            ignore.printStackTrace();
            return null;
        }
    }

    /** Rethrows a checked exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    protected static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

    protected abstract JSONObject serialize(T data) throws JSONException;

    protected abstract T deserialize(JSONObject json);

    public T parse(String jsonString) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            return deserialize(jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public String toJsonString(T data) throws JSONException {
        return toJsonObject(data).toString();
    }

    public JSONObject toJsonObject(T data) throws JSONException {
        return serialize(data);
    }
}
