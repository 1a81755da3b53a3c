/*
 * Base for requests sent with POST; subclasses supply the body.
 */
package com.synevik.library.api;

import com.synevik.library.core.ApiRequest.HttpMethod;

public abstract class PostRequest<T> extends BaseRequest<T> {

    public PostRequest() {
        super(HttpMethod.POST);
    }
}
