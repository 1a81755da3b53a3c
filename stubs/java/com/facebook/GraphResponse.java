/*
 * Stand-in for com.facebook.GraphResponse (Facebook Android SDK). The Graph API is on Facebook's
 * servers, which this host cannot reach. Written from the app's callers.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a GraphRequest: its JSON object, or none on an error.
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
