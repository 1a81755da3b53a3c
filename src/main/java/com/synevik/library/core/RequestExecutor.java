/*
 * Runs ApiRequest objects on one background thread, in submission order, and posts results and
 * errors to the main thread through ResultCallback. executeSync instead runs a request on the
 * caller's thread. getExecutor exposes the same single-thread executor, so callers can queue their
 * own work in that order. STATUS_SUCCESS and STATUS_ERROR prefix the log entry for each outcome.
 */
package com.synevik.library.core;

import android.os.Handler;
import android.os.Looper;

import com.synevik.library.api.ServerException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class RequestExecutor {

    public static final String STATUS_EXTRA = RequestExecutor.class.getCanonicalName()+".STATUS";
    public static final String REASON_EXTRA = RequestExecutor.class.getCanonicalName()+".REASON";
    public static final String RESULT_EXTRA = RequestExecutor.class.getCanonicalName()+".RESULT";
    public static final String STATUS_ERROR = RequestExecutor.class.getCanonicalName()+".STATUS_ERROR";
    public static final String STATUS_SUCCESS = RequestExecutor.class.getCanonicalName()+".STATUS_SUCCESS";
    public static final String COMMAND_ID_EXTRA = RequestExecutor.class.getCanonicalName()+".COMMAND_ID";

    private ExecutorService executor;

    private Handler mainHandler;

    public RequestExecutor() {
        // With a single thread, an init queued before a request always finishes before that
        // request starts, and a slow request delays every later one.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * No threading and no callback are involved, so exceptions reach the caller directly.
     */
    public <T> T executeSync(ApiRequest<T> request) throws ServerException, IOException, JSONException {
        return request.execute();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public <T> void submit(final ApiRequest<T> request, final ResultCallback<T> resultCallback) {
        executor.submit(new RequestTask<T>(request, resultCallback));
    }

    /**
     * Holds the callback both strongly and through a weak reference. Success goes to the strong
     * field and errors go to the weak one, which the strong field keeps reachable while the task
     * exists.
     */
    private class RequestTask<T> implements Runnable {

        private ApiRequest<T> request;

        private ResultCallback<T> callback;
        private WeakReference<ResultCallback<T>> callbackRef;

        private RequestTask(ApiRequest<T> request, ResultCallback<T> callback) {
            this.request = request;
            this.callbackRef = new WeakReference<ResultCallback<T>>(callback);
            this.callback = callback;
        }

        private void execute(ApiRequest<T> request, WeakReference<ResultCallback<T>> callbackRef) {


            try {

                // Every Throwable thrown by execute, including runtime errors, is caught and
                // turned into an onError post. The failure therefore reaches the callback instead
                // of being held in the Future that executor.submit returns.
                T result = request.execute();

                Logger.debug(STATUS_SUCCESS, request, result);

                // With a null callback, the request still runs, and only the log records the
                // outcome.
                if (callback != null) {
                    deliverResult(callback, result);
                }

            } catch (Throwable e) {
                Logger.debug(STATUS_ERROR, request, e);

                ResultCallback<T> listener = callbackRef.get();
                if (listener != null) {
                    deliverError(listener, e);
                }
            }

        }

        private void deliverResult(final ResultCallback<T> listener, final T result) {

            // Posted rather than called directly, so callbacks run on the main thread and may
            // touch the UI.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        }

        private void deliverError(final ResultCallback<T> listener, final Throwable e) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });

        }


        @Override
        public void run() {
            if(request != null) {
                Logger.debug("EXECUTING "+request.getClass().getName());
                execute(request, callbackRef);
            }
        }

    }

}
