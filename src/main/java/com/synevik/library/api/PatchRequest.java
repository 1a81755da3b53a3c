/*
 * Base for requests sent with PATCH; subclasses supply the body.
 */
package com.synevik.library.api;

import com.synevik.library.core.ApiRequest.HttpMethod;

public abstract class PatchRequest<T> extends BaseRequest<T> {

    public PatchRequest() {
        super(HttpMethod.PATCH);
    }

}
