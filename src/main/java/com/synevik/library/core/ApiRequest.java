/*
 * Base for server calls. A caller attaches a Session with setSession, then execute performs the
 * call on the current thread and returns the parsed result or throws. HttpMethod pairs each verb
 * with its label string.
 */
package com.synevik.library.core;

import com.synevik.library.api.ServerException;
import com.synevik.library.session.Session;

import java.io.IOException;

import org.json.JSONException;

public abstract class ApiRequest<T> {

    private Session session;

    public ApiRequest() {

    }

    public void setSession(Session session) {
        this.session = session;
    }

    protected Session getSession() {
        return session;
    }

    public abstract T execute() throws ServerException, IOException, JSONException;

    public static enum HttpMethod {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        PATCH("PATCH");

        public final String label;

        private HttpMethod(String label) {
            this.label = label;
        }
    }

}
