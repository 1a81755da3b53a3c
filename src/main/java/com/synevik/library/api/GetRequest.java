/*
 * Base for GET calls; no body is built, so getBody returns null.
 */
package com.synevik.library.api;

import com.synevik.library.core.ApiRequest.HttpMethod;

public abstract class GetRequest<T> extends BaseRequest<T> {

    public GetRequest() {
        super(HttpMethod.GET);
    }

    @Override
    protected String getBody() {
        return null;
    }
}
