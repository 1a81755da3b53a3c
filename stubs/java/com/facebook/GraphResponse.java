/*
 * Stand-in for com.facebook.GraphResponse (Facebook Android SDK). The Graph API is on Facebook's
 * servers, which this host cannot reach. Written from the app's callers.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a GraphRequest: its JSON object, or an error message and no object.
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final String errorMessage;

    GraphResponse(JSONObject jsonObject, String errorMessage) {
        this.jsonObject = jsonObject;
        this.errorMessage = errorMessage;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (jsonObject != null ? jsonObject.toString() : "error " + errorMessage) + "}";
    }
}
