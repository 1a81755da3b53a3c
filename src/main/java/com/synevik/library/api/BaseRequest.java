/*
 * Runs one JSON-over-HTTP call with OkHttp and turns the reply into a typed result. Subclasses
 * supply the URL, headers, body and parser. execute calls prepare first, then builds headers and
 * body, sends the request and parses a success body, and last passes the result to onResult. Any
 * status other than 200, 201, 202 or 204 becomes a ServerException.
 */
package com.synevik.library.api;

import com.synevik.library.core.ApiRequest;
import com.synevik.library.core.ApiRequest.HttpMethod;
import com.synevik.library.core.Logger;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public abstract class BaseRequest<T> extends ApiRequest<T> {

    private final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private HttpMethod method;

    public BaseRequest(HttpMethod method) {
        this.method = method;
    }

    protected abstract T parseResponse(String body);

    protected abstract String getUrl();

    /**
     * May return null, in which case buildHeaders sends an empty header set.
     */
    protected abstract Map<String, String> getHeaders();

    /**
     * Called for POST, PATCH and PUT when the request is built, and called again for the debug log
     * line, so it can run twice in one execute.
     */
    protected abstract String getBody() throws JSONException;

    /**
     * Runs before any other hook, so subclasses can load from the session the fields that getUrl,
     * getHeaders and getBody read.
     */
    protected void prepare() {
        // do nothing by default
    }

    protected void onResult(T result) throws JSONException {
        // do nothing by default
    }

    private Headers buildHeaders() {
        Map<String, String> headersMap = getHeaders();
        Headers headers;

        if(headersMap != null) {
            headers = Headers.of(headersMap);
        } else {
            headers = Headers.of(new HashMap<String, String>());
        }

        return headers;
    }

    private RequestBody buildBody() throws JSONException {
        return RequestBody.create(JSON_MEDIA_TYPE, getBody());
    }

    @Override
    public T execute() throws ServerException, IOException, JSONException {
        prepare();

        // Each call builds a new client with a 10-second connect timeout; the other timeouts stay
        // at OkHttp's defaults.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.connectTimeout(10, TimeUnit.SECONDS);
        OkHttpClient client = httpBuilder.build();

        Request.Builder builder = new Request.Builder()
                .url(getUrl())
                .headers(buildHeaders());

        switch (method) {
            case POST:
                builder.post(buildBody());
                break;
            case PATCH:
                builder.patch(buildBody());
                break;
            case GET:
                builder.get();
                break;
            case PUT:
                builder.put(buildBody());
                break;
        }

        Logger.debug("Executing " + getUrl() + " with body: " + getBody());
        Response response = client.newCall(builder.build()).execute();
        T result;
        try {
            int code = response.code();
            // Example: a 404 skips parsing and throws ServerException(404, message).
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED || code == HttpURLConnection.HTTP_ACCEPTED || code == HttpURLConnection.HTTP_NO_CONTENT) {
                String body = response.body().string();
                Logger.debug("Response: " + getUrl() + " - " + body);
                result = parseResponse(body);
            } else {
                Logger.error("Error: " + getUrl());
                throw new ServerException(code, response.message());
            }
        } finally {
            // Closes the body on both paths, so the connection is released even when
            // ServerException is thrown.
            ResponseBody body = response.body();
            if (body != null) body.close();
        }

        // Reached only with an accepted status, after the body is closed.
        onResult(result);
        return result;
    }

}
