/*
 * Result-or-error callback, which RequestExecutor invokes on the main thread.
 */
package com.synevik.library.core;

public interface ResultCallback<T> {
    void onResult(T result);
    void onError(Throwable e);
}
