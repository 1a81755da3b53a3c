/*
 * Shows one chat conversation and keeps it current. The first load goes through preloadListener;
 * later loads go through loadMessagesListener, and only preloaded decides which one is used. After
 * a successful load the fragment subscribes for pushed messages, which arrive in
 * newMessageListener. Every success path ends in showMessages and every failure path ends in
 * showGeneralError; these switch between the content, error, retry, progress and refresh views. A
 * failed preload or subscribe posts initRunnable on handler for a retry five seconds later, and
 * onPause unsubscribes and removes that pending retry. The host activity must implement
 * ChatListener, because the callbacks cast getActivity() to it.
 */
package com.synevik.library.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synevik.library.R;
import com.synevik.library.core.ChatFacade;
import com.synevik.library.core.Logger;
import com.synevik.library.core.NotificationHelper;
import com.synevik.library.core.ResultCallback;
import com.synevik.library.exception.InitializationException;
import com.synevik.library.model.Message;
import com.synevik.library.model.MessagesResponse;
import com.synevik.library.model.PubSub;
import com.synevik.library.model.User;
import com.synevik.library.ui.adapters.MessagesAdapter;

import java.util.Arrays;
import java.util.List;

public class ChatFragment extends SyneVikBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ViewGroup contentContainer;
    private ViewGroup retryContainer;
    private View progressView;
    private View enterArea;
    private SwipeRefreshLayout refreshLayout;
    private View errorArea;
    private TextView errorText;
    private ListView messagesList;
    private Handler handler;
    private EditText messageInput;
    private MessagesAdapter messagesAdapter;

    /**
     * Set to true only by a successful preload and never set back to false here. onResume,
     * onRefresh and initRunnable read it to choose between a full preload and an incremental load.
     */
    private boolean preloaded = false;
    /**
     * Holds the result of the last ChatFacade.subscribe call and is cleared by unsubscribe in
     * onPause. loadMessagesListener subscribes again only while this is false.
     */
    private boolean subscribed = false;
    /**
     * True from scheduleInitialization until cancelInitialization, so onPause knows there may be a
     * pending initRunnable to remove.
     */
    private boolean initializing = false;
    /**
     * Read from the "REQUEST_NAME" argument and false when there are no arguments. When true and
     * there is no session user, the send button opens the name editor instead of sending.
     */
    private boolean requestName;
    /**
     * The public meta from the preload response. initRunnable reuses it to retry the subscription
     * without loading the messages again.
     */
    private PubSub pubSub;
    /**
     * Read again from the session on every onResume, so a name saved in the editor screen is seen
     * when the user comes back.
     */
    private User currentUser;

    public static ChatFragment newInstance(Bundle bundle) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Shows the error banner and hides the retry and progress views. It does not change whether
     * the content container is visible.
     */
    private void showError(Spanned errorMessage) {
        Logger.debug("SHOWING ERROR!");
        errorArea.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);

        hideRetry();
        hideProgress();
    }

    /**
     * Receives single messages pushed through the subscription. A message from an agent also
     * updates the title, and the message is then appended like a loaded batch of one.
     */
    private ResultCallback<Message> newMessageListener = new ResultCallback<Message>() {
        @Override
        public void onResult(Message message) {
            Logger.debug("mNewMessageListener onSuccess()");
            notifyNewAgentMessage(message);
            showMessages(Arrays.asList(message));
        }

        @Override
        public void onError(Throwable th) {
            Logger.debug("mNewMessageListener onError()");
            hideRefreshing();
            Logger.debug("show general error from mNewMessageListener onError");
            showGeneralError();
        }
    };

    /**
     * Only agent messages change the title. A null message, such as one from a response with no
     * agent messages, leaves the title as it is.
     */
    private void notifyNewAgentMessage(Message message) {
        if (getActivity() != null && message != null && isAgentMessage(message)) {
            ((ChatListener) getActivity()).updateTitle(message);
        }
    }

    /**
     * Handles both the full reload and the after-id fetch. It subscribes again only when
     * subscribed is false, as it is after onPause, and uses the public meta from this response
     * rather than the stored pubSub.
     */
    private ResultCallback<MessagesResponse> loadMessagesListener = new ResultCallback<MessagesResponse>() {
        @Override
        public void onResult(MessagesResponse messagesResponse) {
            Logger.debug("mNewMessageListener onSuccess()");
            Message message = findLatestAgentMessage(messagesResponse);
            notifyNewAgentMessage(message);
            showMessages(messagesResponse.getMessages());
            if (!subscribed) {
                subscribe(messagesResponse.getPublicMeta());
            }
        }

        @Override
        public void onError(Throwable th) {
            Logger.debug("mNewMessageListener onError()");
            hideRefreshing();
            Logger.debug("show general error from mUpdateMessagesListener onError");
            showGeneralError();
        }
    };

    /**
     * Scans the list once and keeps the agent message with the latest timestamp. Because of the <=
     * test, a tie keeps the earlier entry: for agent times 100, 300, 300 the first 300 is
     * returned. Returns null for a null response, a null list, or a list with no agent messages.
     */
    private Message findLatestAgentMessage(MessagesResponse messagesResponse) {
        Message res = null;
        if (messagesResponse != null && messagesResponse.getMessages() != null) {
            for (Message message : messagesResponse.getMessages()) {
                if (isAgentMessage(message) && !(res != null && message.getTimestamp().getTime() <= res.getTimestamp().getTime())) {
                    res = message;
                }
            }
        }
        return res;
    }

    private boolean isAgentMessage(Message message) {
        // The constant comes first, so a null sender gives false; the message itself must not be
        // null.
        return "agent".equals(message.getFrom());
    }

    /**
     * reconnectRunnable is passed to ChatFacade.subscribe so that a socket reconnect triggers
     * loadMessages. On success the pending notification is removed because the chat is on screen.
     * On failure a retry is scheduled and the error banner is shown.
     */
    private void subscribe(PubSub pubSub) {
        subscribed = ChatFacade.subscribe(pubSub, newMessageListener, reconnectRunnable);
        if (subscribed) {
            if (getActivity() != null) {
                NotificationHelper.cancelNotification(getActivity());
            }
        } else {
            scheduleInitialization();
            Logger.debug("show general error from subscribeOnNewMessages onError");
            showGeneralError();
        }
    }

    private void showMessages(List<Message> messages) {
        // These steps run even for a null or empty list, so any successful load clears the
        // spinner, the error and the retry screen, and shows the content.
        hideRefreshing();
        hideError();
        hideRetry();
        contentContainer.setVisibility(View.VISIBLE);

        if (messages != null && !messages.isEmpty()) {
            messagesAdapter.addMessages(messages);
            int count = messages.size();
            if (count > 1) {
                // The position comes from the size of this batch, not from the adapter total: a
                // batch of 5 selects position 3. A batch of one leaves the selection where it is.
                messagesList.setSelection(count - 2);
            }
        }
    }

    /**
     * Handles the first load. The result is ignored if the fragment is no longer attached.
     * Otherwise it marks preloaded, keeps pubSub, shows the edit menu item, displays the messages
     * and always subscribes.
     */
    private ResultCallback<MessagesResponse> preloadListener = new ResultCallback<MessagesResponse>() {
        @Override
        public void onResult(MessagesResponse messagesResponse) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                hideProgress();
                ((ChatListener) activity).setEditMenuVisible(true);
                Logger.debug("mPreloadingListener onSuccess()");
                preloaded = true;
                pubSub = messagesResponse.getPublicMeta();

                Message message = findLatestAgentMessage(messagesResponse);
                notifyNewAgentMessage(message);
                showMessages(messagesResponse.getMessages());
                subscribe(pubSub);
            }
        }

        @Override
        public void onError(Throwable th) {
            Logger.debug("mPreloadingListener onError() " + th.getMessage());
            // An InitializationException shows the retry screen, which waits for the user to press
            // the button. Any other error shows the banner and retries on its own after the delay.
            if (th instanceof InitializationException) {
                showRetry();
            } else {
                hideProgress();
                hideRefreshing();
                showGeneralError();
                scheduleInitialization();
            }
        }
    };

    /**
     * Runs on handler after the delay. It subscribes again if the preload already succeeded, and
     * otherwise repeats the preload.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("Trying to initialize connection " + preloaded + " " + subscribed);
            if (preloaded) {
                subscribe(pubSub);
            } else {
                preloadMessages();
            }
        }
    };

    /**
     * Handed to ChatFacade.subscribe. It fetches the messages that may have been missed while the
     * socket was disconnected.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("Reconnected to socket");
            loadMessages();
        }
    };

    /**
     * On success the message returned by the server is appended and the input is cleared. On error
     * the input keeps its text so the user can send it again.
     */
    private ResultCallback<Message> postMessageListener = new ResultCallback<Message>() {
        @Override
        public void onResult(Message message) {
            messagesAdapter.addMessage(message);
            hideRefreshing();
            hideError();
            messageInput.setText(null);
        }

        @Override
        public void onError(Throwable throwable) {
            Logger.error(throwable);
            hideRefreshing();
            Logger.debug("show general error from mPostMessageListener onError");
            showGeneralError();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            requestName = bundle.getBoolean("REQUEST_NAME");
        }
        // The Handler is bound to the thread running onCreate, so initRunnable also runs on that
        // thread.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.synevik_chat_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("onPause()");
        // The subscription ends on every pause. On return, onResume loads again, and the load
        // listeners subscribe again.
        unsubscribe();
        if (initializing) {
            cancelInitialization();
        }
    }

    @Override
    public void onRefresh() {
        // Swipe to refresh follows the same preload-or-load choice as onResume.
        showRefreshing();
        Logger.debug("Messages onRefresh()");
        if (preloaded) {
            loadMessages();
        } else {
            preloadMessages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume()");
        currentUser = ChatFacade.getSession().getUser();
        enterArea.setVisibility(View.VISIBLE);
        // The chat is now visible, so any pending chat notification is removed.
        NotificationHelper.cancelNotification(getActivity());
        if (preloaded) {
            loadMessages();
        } else {
            preloadMessages();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorArea = view.findViewById(R.id.synevik_error_area);
        errorText = (TextView) view.findViewById(R.id.synevik_error_text);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        messageInput = (EditText) view.findViewById(R.id.edt_msg);
        messagesList = (ListView) view.findViewById(R.id.messages);
        // getSyneVikActivity throws if the host is not a SyneVikBaseActivity, so a wrong host
        // fails here.
        messagesAdapter = new MessagesAdapter(getSyneVikActivity());
        messagesList.setAdapter(messagesAdapter);
        refreshLayout.setOnRefreshListener(this);

        enterArea = view.findViewById(R.id.enter_area);
        contentContainer = (ViewGroup) view.findViewById(R.id.content_container);
        retryContainer = (ViewGroup) view.findViewById(R.id.retry_container);
        progressView = view.findViewById(R.id.progress);

        FloatingActionButton sendBtn = (FloatingActionButton) view.findViewById(R.id.btn_send);

        enterArea.setBackgroundColor(resolveColor(R.attr.synevik_send_message_area_bg_color));
        messageInput.setTextColor(resolveColor(R.attr.synevik_send_message_edittext_text_color));
        messageInput.setHintTextColor(resolveColor(R.attr.synevik_send_message_edittext_hint_color));
        sendBtn.setBackgroundTintList(ColorStateList.valueOf(resolveColor(R.attr.synevik_send_message_button_bg_color)));
        sendBtn.setRippleColor(resolveColor(R.attr.synevik_send_message_button_ripple_color));

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageInput.getText().toString();

                // Text that is only whitespace counts as empty and gets the toast instead of being
                // sent.
                if (!TextUtils.isEmpty(message) && message.trim().length() != 0) {
                    // Without a known user, ask for a name before sending
                    if (requestName && currentUser == null) {
                        ((ChatListener) getActivity()).openUsernameEditor(null, true);
                    } else {
                        ChatFacade.sendMessage(message, postMessageListener);
                        // The spinner stays on until postMessageListener hides it.
                        showRefreshing();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.synevik_empty_message), Toast.LENGTH_SHORT).show();
                }
            }
        });

        view.findViewById(R.id.synevik_error_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorArea.setVisibility(View.GONE);
            }
        });

        Button retryBtn = (Button) view.findViewById(R.id.retry_btn);
        retryBtn.setBackgroundResource(resolveResourceId(R.attr.synevik_retry_button_selector));

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual retry from the retry screen: shows progress and starts the preload again.
                hideRetry();
                showProgress();
                preloadMessages();
            }
        });
        // The spinner shows until the first load result arrives through one of the listeners.
        showRefreshing();
    }

    // Retries the connection setup after five seconds
    private void scheduleInitialization() {
        Logger.debug("runInitializationHandler() + " + initializing);
        initializing = true;
        // Each call posts another run. cancelInitialization removes every pending post of
        // initRunnable.
        handler.postDelayed(initRunnable, 5000);
    }

    private void cancelInitialization() {
        Logger.debug("stopInitializationHandler()");
        initializing = false;
        handler.removeCallbacks(initRunnable);
    }

    private void unsubscribe() {
        subscribed = false;
        ChatFacade.unsubscribe();
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private void hideError() {
        errorArea.setVisibility(View.GONE);
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * The content is hidden completely, so only the retry button is left on screen.
     */
    private void showRetry() {
        retryContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        hideRefreshing();
    }

    private void hideRetry() {
        retryContainer.setVisibility(View.GONE);
    }

    private void showGeneralError() {
        // getString needs an attached fragment, so a load that fails after detaching shows
        // nothing.
        if (isAdded()) {
            showError(Html.fromHtml(getString(R.string.synevik_messages_get_error)));
        }
    }

    private void preloadMessages() {
        Logger.debug("preloadMessages()");
        ChatFacade.loadRecentMessages(preloadListener);
    }

    /**
     * With an empty adapter it loads the recent messages again. Otherwise it asks only for
     * messages after the id of the last item: with 10 items, the id at position 9 is sent.
     */
    private void loadMessages() {
        Logger.debug("loadMessages()");
        if (messagesAdapter.isEmpty()) {
            ChatFacade.loadRecentMessages(loadMessagesListener);
        } else {
            int lastPos = messagesAdapter.getCount() - 1;

            MessagesAdapter.MessageItem messageItem = messagesAdapter.getMessage(lastPos);
            int id = messageItem.getDetails().getMessageId();
            ChatFacade.loadMessagesAfter(id, loadMessagesListener);
        }
    }

    /**
     * Returns null until onViewCreated has set up the input.
     */
    public String getMessageText() {
        return messageInput != null ? messageInput.getText().toString() : null;
    }

    /**
     * Called by the host after a name has been entered. A null or blank message is dropped without
     * a toast.
     */
    public void trySendMessage(String message) {
        Logger.debug("SynevikChatFragment trySendMessage() " + message);

        if (message != null && !TextUtils.isEmpty(message.trim())) {
            Logger.debug("SynevikChatFragment trySendMessage() message is NOT empty");
            ChatFacade.sendMessage(message, postMessageListener);
            showRefreshing();
        }
    }

    /**
     * Ignored if the view does not exist yet.
     */
    public void setMessageText(String message) {
        Logger.debug("SynevikChatFragment setMessageText() " + message);
        if (messageInput != null) {
            Logger.debug("SynevikChatFragment setMessageText() mMessageEdt != null");
            messageInput.setText(message);
        }
    }

    /**
     * Contract for the host activity, which every cast of getActivity() in this fragment relies
     * on.
     */
    public interface ChatListener {
        void updateTitle(Message message);

        void openUsernameEditor(String username, boolean requestName);

        void setEditMenuVisible(boolean visible);
    }

}
