/*
 * Stand-in for com.crashlytics.android.answers.ContentViewEvent (Fabric). Events go to Fabric's
 * servers, which are not reachable here; Answers only logs them. Written from the app's callers.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "Content viewed": what was viewed, plus custom attributes.
 */
public class ContentViewEvent {

    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public ContentViewEvent putContentName(String contentName) {
        attributes.put("contentName", contentName);
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        attributes.put("contentType", contentType);
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        attributes.put("contentId", contentId);
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
