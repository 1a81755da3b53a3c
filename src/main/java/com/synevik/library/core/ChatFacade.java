/*
 * Static entry point for the chat library. initialize builds one ChatManager held in a static
 * field, and every other method forwards to it through requireManager, which throws
 * NotInitializedException until then. Requests run on RequestExecutor's single background thread.
 * When the session lacks a device or the init flag, an init is queued on that thread ahead of the
 * call, and results come back on the main thread. New messages arrive through a socket
 * subscription or, on a push, by fetching messages after lastMessageId. Both paths advance that
 * id, so the next fetch starts after the newest message seen.
 */
package com.synevik.library.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.synevik.library.R;
import com.synevik.library.exception.InitializationException;
import com.synevik.library.exception.NotInitializedException;
import com.synevik.library.api.InitRequest;
import com.synevik.library.api.MessagesRequest;
import com.synevik.library.api.SendMessageRequest;
import com.synevik.library.api.UpdateDeviceRequest;
import com.synevik.library.session.Session;
import com.synevik.library.session.SessionStore;
import com.synevik.library.model.Device;
import com.synevik.library.model.SyneVikSpec;
import com.synevik.library.model.Message;
import com.synevik.library.model.MessagesResponse;
import com.synevik.library.model.PubSub;
import com.synevik.library.model.User;
import com.synevik.library.serializer.MessageSerializer;
import com.synevik.library.serializer.MessagesResponseSerializer;
import com.synevik.library.ui.SyneVikBaseActivity;
import com.synevik.library.ui.SyneVikChatActivity;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFacade {

    /**
     * Replaced whole on each initialize call. State of an earlier manager, such as its socket or
     * lastMessageId, is no longer reached through the facade.
     */
    private static ChatManager manager;


    /**
     * Styling calls go through the manager's styler, so the style chosen by the most recent
     * openChat applies.
     */
    public static int resolveColor(SyneVikBaseActivity activity, int attrId) {
        return requireManager().resolveColor(activity, attrId);
    }

    public static void openChat(Activity activity) {
        requireManager().openChat(activity);
    }

    /**
     * Same as initializeWithCallback with null options, so the ChatOptions defaults apply.
     */
    public static void initialize(Context context, String organisation, int appId, String appSecret, String senderId) {
        initializeWithCallback(context, organisation, appId, appSecret, senderId, null);
    }

    /**
     * Returns at once, since the init runs on the background executor. An init failure is only
     * printed, which leaves isReady false, and the next executeRequest retries the init.
     */
    public static void initializeWithCallback(Context context, String organisation, int appId, String appSecret, String senderId, ChatOptions options)
    {
        manager = new ChatManager(context, options);
        manager.init(context, organisation, appId, appSecret, senderId);
    }

    /**
     * Asks for up to 10 messages after messageId. The result passes through wrapMessageCallback,
     * which moves lastMessageId to the last message returned.
     */
    public static void loadMessagesAfter(final Integer messageId, final ResultCallback<MessagesResponse> resultCallback) {
        MessagesRequest request = MessagesRequest.createForMessage(messageId, 10);
        requireManager().executeRequest(request, resultCallback);
    }

    /**
     * Passes 10 to MessagesRequest.create. Its result updates lastMessageId like any other message
     * fetch.
     */
    public static void loadRecentMessages(final ResultCallback<MessagesResponse> resultCallback) {
        MessagesRequest request = MessagesRequest.create(10);
        requireManager().executeRequest(request, resultCallback);
    }

    /**
     * Differs from loadRecentMessages only in the count passed, 1 instead of 10. handlePushMessage
     * uses it when no message id has been seen yet.
     */
    public static void loadFirstMessages(final ResultCallback<MessagesResponse> resultCallback) {
        MessagesRequest request = MessagesRequest.create(1);
        requireManager().executeRequest(request, resultCallback);
    }

    /**
     * Update info about user
     */
    public static void updateUser(final User user, final ResultCallback<User> resultCallback) {

        // Device, company id and push token are read on the calling thread before the request is
        // queued, so they reflect the session as it is now; a device not stored yet is taken from
        // the session when the request runs, after the init queued before it.
        Device device = getSession().getDevice();
        int companyId = getSession().getProductId();
        String token = getSession().getPushToken();

        UpdateDeviceRequest updateDeviceRequest = new UpdateDeviceRequest(device, user, companyId, token);
        updateDeviceRequest.setSession(getSession());
        // The request yields a Device, and only its user is passed on. With a null resultCallback,
        // both the outcome and any error are dropped.
        requireManager().executeRequest(updateDeviceRequest, new ResultCallback<Device>() {
            @Override
            public void onResult(Device result) {

                // Runs on the main thread, because RequestExecutor posts results there.
                if (resultCallback != null) {
                    resultCallback.onResult(result.getUser());
                }
            }

            @Override
            public void onError(Throwable e) {

                if (resultCallback != null) {
                    resultCallback.onError(e);
                }
            }
        });
    }

    public static void sendMessage(String text, ResultCallback<Message> resultCallback) {

        // The session's time shift is captured now and handed to the request. The callback reaches
        // the executor unchanged, because only MessagesRequest callbacks are wrapped.
        SendMessageRequest messageRequest = new SendMessageRequest(text, getSession().getTimeShift());
        requireManager().executeRequest(messageRequest, resultCallback);
    }

    /**
     * True only after an init request returned a non-null spec and a device is stored in the
     * session.
     */
    public static boolean isReady() {
        return requireManager().isReady();
    }

    /**
     * Entry point for SyneVikGCMListenerService; throws if the library is not initialized.
     */
    static void handlePushMessage(Context context) {
        requireManager().handlePushMessage(context);
    }

    /**
     * Subscribe to any new messages (incoming or outgoing)
     * @param pubSub model with the socket event
     * @param listener callback to get new messages
     * @param onReconnect run after the socket reconnects and subscribes again
     * @return true if the socket subscription was started
     */
    public static boolean subscribe(PubSub pubSub, ResultCallback<Message> listener, Runnable onReconnect) {
        return requireManager().subscribeMessages(pubSub, listener, onReconnect);
    }

    public static int resolveResourceId(SyneVikBaseActivity activity, int attrId) {
        return requireManager().resolveResourceId(activity, attrId);
    }

    /**
     * Returns the manager's SessionStore. Like every facade method, it throws
     * NotInitializedException before initialize.
     */
    public static Session getSession() {
        return requireManager().getSession();
    }

    public static void unsubscribe() {
        requireManager().unsubscribe();
    }

    /**
     * Guard shared by every facade method. initialize is the only place that sets manager.
     */
    private static ChatManager requireManager() {
        if (manager == null) {
            throw new NotInitializedException();
        }
        return manager;
    }

    /**
     * Defaults apply whenever initialize receives null options. showRequestName and userEditable
     * go into the chat Intent; forceNew and reconnection go into the socket options.
     */
    public static class ChatOptions {
        public boolean showRequestName = true;
        public boolean forceNew = false;
        public boolean reconnection = true;
        public boolean userEditable = true;
    }

    /**
     * Holds all chat state for one initialize call: the session, the executor, the socket, the
     * styler and the id of the newest message seen. Its fields are read and written from the
     * caller's thread, the executor thread, socket callbacks and the main thread.
     */
    private static class ChatManager {

        /**
         * Refreshed from the session on each executeRequest, to decide whether an init must run
         * first.
         */
        private Device currentDevice;

        Handler mainHandler;

        /**
         * Weak, so the manager does not keep the initializing Context alive. executeRequest
         * re-runs the init with whatever this still yields, and a null there fails the init with
         * IllegalStateException, which reaches the caller's onError.
         */
        private WeakReference<Context> contextRef;

        /**
         * Id of the newest message delivered or fetched. It stays null until the first one, and
         * while null, handlePushMessage loads the first messages instead of those after an id.
         */
        Integer lastMessageId;

        /**
         * These four values are kept from init, so initSession can rebuild the init request on
         * every retry.
         */
        private String organisation;
        private String appSecret;
        private String senderId;
        private int appId;

        /**
         * At most one socket is held. subscribeSocket disconnects the old one before replacing it,
         * and unsubscribe closes it and clears the field.
         */
        private com.github.nkzawa.socketio.client.Socket socket;


        /**
         * Created lazily with style 0 by getStyler, or replaced with the chosen style by
         * openChatWithStyle.
         */
        private UiStyler styler;

        private Session session;

        private RequestExecutor requestExecutor;

        /**
         * Weak, so a listener held by an activity can be collected. handlePushMessage treats a
         * cleared reference like having no listener and shows a notification.
         */
        private WeakReference<ResultCallback<Message>> messageListenerRef;

        private ChatOptions options;


        /**
         * Options start as the defaults, and the two-argument constructor swaps them only for
         * non-null options.
         */
        private ChatManager(Context context) {

            requestExecutor = new RequestExecutor();
            session = new SessionStore(context);
            contextRef = new WeakReference<Context>(context);
            options = new ChatOptions();

            mainHandler = new Handler(Looper.getMainLooper());
        }

        private ChatManager(Context context, ChatOptions options) {
            this(context);

            if(options != null) {
                this.options = options;
            }
        }


        public boolean isReady() {
            return getSession().isInitialized() && getSession().getDevice() != null;
        }


        public int resolveColor(SyneVikBaseActivity activity, int attrId) {
            return getStyler(activity).resolveColor(activity, attrId);
        }

        public int resolveResourceId(SyneVikBaseActivity activity, int attrId) {
            return getStyler(activity).resolveResourceId(activity, attrId);
        }

        /**
         * The first styler is built from the application context with style 0. It therefore holds
         * no TypedArray and resolves every attribute through the calling activity's theme.
         */
        private UiStyler getStyler(SyneVikBaseActivity activity) {
            if (styler == null) {
                styler = new UiStyler(activity.getApplicationContext(), 0);
            }

            return styler;
        }

        private void openChat(Activity activity) {

            openChatWithStyle(activity, 0);
        }

        private void openChatWithStyle(Activity activity, int styleId) {
            // Replaces any existing styler, so later resolveColor calls use this style. openChat
            // passes 0, which gives resolution from the theme only.
            styler = new UiStyler(activity, styleId);

            Intent startIntent = new Intent(activity, SyneVikChatActivity.class);
            // Both flags come from ChatOptions. NotificationHelper opens the same activity with
            // REQUEST_NAME fixed to true.
            startIntent.putExtra("REQUEST_NAME", options.showRequestName);
            startIntent.putExtra("IS_USER_EDITABLE_FROM_CHAT", options.userEditable);
            activity.startActivity(startIntent);
        }

        /**
         * Blocking. It marks the session uninitialized, points ApiUrls at the organisation, and
         * runs InitRequest on the current thread. The session is flagged initialized only for a
         * non-null spec, so a null spec leaves the flag false without throwing. Any failure,
         * including a null context, comes out as InitializationException.
         */
        private void initSession(Context context) throws InitializationException {
            try {
                Logger.debug("Synevik init()!");

                // Cleared first, so a failed or empty init leaves isReady false rather than a
                // stale true.
                getSession().setInitialized(false);
                // Must come before the request, because the URL builders throw until the
                // organisation is set.
                ApiUrls.setOrganisation(organisation);


                if (context == null) {
                    throw new IllegalStateException("Context is null");
                }

                Logger.debug("Synevik init()! context != null");


                InitRequest initRequest = new InitRequest(context, appId, appSecret, senderId);
                initRequest.setSession(session);

                SyneVikSpec spec = requestExecutor.executeSync(initRequest);

                if (spec != null) {
                    Logger.debug("Initialization Finished successful!");

                    getSession().setInitialized(true);
                }

            } catch (Throwable e) {
                throw new InitializationException(e);
            }
        }

        /**
         * The fields are stored before the task is queued, so both the init task and later retries
         * from executeRequest see them.
         */
        private void init(final Context context, String organisation, int appId, String appSecret, String senderId) {
            this.organisation = organisation;
            this.appSecret = appSecret;
            this.appId = appId;
            this.senderId = senderId;
            requestExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        initSession(context);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * A request other than InitRequest waits for an init when the session has no device or
         * lacks the init flag. The init runs in its own task on the single-thread executor and
         * submits the request only after initSession returns without throwing, so the request is
         * queued behind the init. If the init throws, the request is skipped and the error is
         * posted to the caller's unwrapped callback on the main thread. Otherwise the request is
         * submitted directly.
         */
        private void executeRequest(final ApiRequest request, final ResultCallback resultCallback) {

            request.setSession(session);


            currentDevice = session.getDevice();
            boolean requestInit = request instanceof InitRequest;

            boolean initialized = currentDevice != null && session.isInitialized();

            // Wrapped before either path is taken, so message fetches track lastMessageId whether
            // or not an init ran first.
            final ResultCallback callback = wrapMessageCallback(request, resultCallback);

            if (!requestInit && !initialized) {
                requestExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initSession(contextRef.get()); //blocking call
                            requestExecutor.submit(request, callback);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (resultCallback != null) {
                                        resultCallback.onError(e);
                                    }
                                }
                            });

                        }
                    }
                });
            } else {
                requestExecutor.submit(request, callback);
            }
        }

        /**
         * Updates lastMessageId on the calling thread, which is a socket or main thread, and posts
         * the listener call to the main thread. With a null listener, the id still advances.
         */
        private void deliverMessage(final Message message, final ResultCallback<Message> listener) {

            lastMessageId = message.getMessageId();

            if (listener != null) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onResult(message);
                    }
                });
            }

        }

        private boolean subscribeMessages(PubSub pubSub, ResultCallback<Message> listener, Runnable onReconnect) {
            Logger.debug("Subscribing on new messages");

            // Only a weak reference is kept here, for push handling. The socket handler set up by
            // subscribeSocket captures the listener strongly.
            this.messageListenerRef = new WeakReference<ResultCallback<Message>>(listener);
            return subscribeSocket(pubSub, listener, onReconnect);
        }

        /**
         * Only MessagesRequest results with a non-null callback are wrapped. For example, a
         * response listing messages 41, 42 and 43 sets lastMessageId to 43, the id of the last
         * element, before the caller sees the result. An empty or null list leaves the id
         * unchanged.
         */
        private ResultCallback wrapMessageCallback(final ApiRequest request, final ResultCallback resultCallback) {
            if (resultCallback != null && request instanceof MessagesRequest) {

                return new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        MessagesResponse response = (MessagesResponse) result;

                        if (response != null && response.getMessages() != null && !response.getMessages().isEmpty()) {
                            lastMessageId = response.getMessages().get(response.getMessages().size() - 1).getMessageId();
                        }
                        resultCallback.onResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        resultCallback.onError(e);
                    }
                };
            }

            return resultCallback;
        }

        private Session getSession() {
            return session;
        }

        /**
         * With a live listener and a socket where connected() is true, the push is ignored. Otherwise
         * missed messages are fetched. Without a listener, a system notification is shown instead.
         */
        private void handlePushMessage(Context context) {

            ResultCallback<Message> listener = null;

            if (messageListenerRef != null) {
                listener = messageListenerRef.get();
            }

            Logger.debug("Gcm message recieved");

            if (listener != null) {


                if (socket != null && socket.connected()) {
                    Logger.debug("Ingoring gcm message as socket != null");

                } else {
                    Logger.debug("Load gcm message as " + (socket == null ? "socket == null" : "socket is disconnected"));

                    final ResultCallback<Message> target = listener;

                    ResultCallback<MessagesResponse> resultCallback = new ResultCallback<MessagesResponse>() {
                        @Override
                        public void onResult(MessagesResponse result) {
                            List<Message> loadedMessages = result.getMessages();
                            if (loadedMessages != null && !loadedMessages.isEmpty()) {

                                for (Message message : loadedMessages) {
                                    deliverMessage(message, target);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    };
                    // Both fetches go through the facade, so they pass the same init check and the
                    // same lastMessageId update. Each loaded message is then delivered in list
                    // order, which sets the id again one message at a time.
                    if (lastMessageId != null) {
                        loadMessagesAfter(lastMessageId, resultCallback);
                    } else {
                        loadFirstMessages(resultCallback);
                    }
                }
            } else {
                Logger.debug("Show notification for gcm message");

                // No fetch happens on this branch, so lastMessageId stays where it was until the
                // next fetch or socket message.
                NotificationHelper.showResourceNotification(context, R.string.synevik_notification_title, R.string.synevik_new_message);
            }

        }

        /**
         * When pubSub is null, it returns false and leaves any current socket untouched. Otherwise
         * it disconnects the old socket and opens a new one on the server base URL with the
         * ChatOptions reconnect flags. It then listens for the pubSub event and for reconnects,
         * connects, and emits subscribe with the serialized pubSub. A URL or JSON error is logged
         * and yields false, and by then the old socket may already be disconnected.
         */
        private boolean subscribeSocket(PubSub pubSub, ResultCallback<Message> listener, final Runnable onReconnect) {

            Logger.debug("Subscribe on socket");

            if (pubSub != null) {

                if (socket != null) {
                    socket.disconnect();
                }

                try {
                    com.github.nkzawa.socketio.client.IO.Options opts = new com.github.nkzawa.socketio.client.IO.Options();
                    opts.forceNew = options.forceNew;
                    opts.reconnection = options.reconnection;

                    final JSONObject pubSubJson = new MessagesResponseSerializer().buildPubSub(pubSub);
                    // Built once with the time shift at subscribe time, so later changes to the
                    // session's shift do not apply to socket messages.
                    final MessageSerializer messageSerializer = new MessageSerializer(session.getTimeShift());
                    final ResultCallback<Message> callback = listener;

                    Logger.debug("Subscribing on new messages with url: " + ApiUrls.serverUrl() + " and event:" + pubSub.getEvent());

                    // Uses the same base URL as the REST calls. If ApiUrls holds no organisation
                    // yet, the IllegalStateException from baseUrl is not caught here and
                    // propagates out of subscribe.
                    socket = com.github.nkzawa.socketio.client.IO.socket(ApiUrls.serverUrl());

                    socket.on(pubSub.getEvent(), new com.github.nkzawa.emitter.Emitter.Listener() {

                        @Override
                        public void call(Object... args) {
                            Logger.debug("new message received from socket");

                            // Only the first argument is read. A payload without an add object, or
                            // one that fails to parse, is dropped after logging.
                            JSONObject msgObject = (JSONObject) args[0];
                            JSONObject addJson = null;

                            if (msgObject != null) {
                                addJson = msgObject.optJSONObject("add");
                            }

                            Message message = null;

                            if (addJson != null) {
                                try {

                                    Logger.debug(addJson.toString());
                                    message = messageSerializer.parseMessageAttributes(addJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (message != null) {
                                deliverMessage(message, callback);
                            }
                        }
                    });
                    // On each reconnect it calls connect, re-emits subscribe with the same pubSub
                    // JSON, and then runs onReconnect directly in the listener, without posting to
                    // the main thread.
                    socket.on("reconnect", new com.github.nkzawa.emitter.Emitter.Listener() {
                        @Override
                        public void call(Object... args) {

                            if (socket != null) {
                                socket.connect();
                                socket.emit("subscribe", pubSubJson);

                                if (onReconnect != null) {
                                    onReconnect.run();
                                }

                            }
                        }
                    });
                    socket.connect();

                    socket.emit("subscribe", pubSubJson);

                    return true;


                } catch (URISyntaxException e) {

                    Logger.error(e);

                } catch (JSONException e) {

                    Logger.error(e);
                }
            }

            return false;
        }

        /**
         * The listener reference is dropped only when the session reports finished. After a plain
         * unsubscribe, a push still finds the listener and no socket, so it fetches missed
         * messages instead of notifying.
         */
        private void unsubscribe() {
            Logger.debug("Unsubscribe from socket");

            if (session.isFinished()) {
                Logger.debug("Message callback is null now");
                messageListenerRef = null;
            }

            Logger.debug("Trying to close socket");

            // The socket is closed also while disconnected or reconnecting, which stops its reconnects.
            if (socket != null) {
                socket.close();
                socket = null;

                Logger.debug("Socket is now closed and null");

            }

        }

    }
}
