/*
 * Fetches a page of chat messages with GET, authorized by the session's device, and parses them
 * into a MessagesResponse. The two factories pick the URL. Without a message id it asks for the
 * latest messages; with one it asks for messages after that id. Both are capped by limit.
 */
package com.synevik.library.api;

import com.synevik.library.core.ApiUrls;
import com.synevik.library.model.Chat;
import com.synevik.library.model.Device;
import com.synevik.library.model.MessagesResponse;
import com.synevik.library.serializer.MessagesResponseSerializer;

import java.util.HashMap;
import java.util.Map;

public class MessagesRequest extends GetRequest<MessagesResponse> {

    private Chat chat;
    private Device device;

    /**
     * Null selects the latest-messages URL; only createForMessage sets it.
     */
    private Integer messageId;
    private int limit;

    /**
     * The chat's own id is read from the session in prepare().
     */
    public static MessagesRequest create(int limit) {
        MessagesRequest messagesRequest = new MessagesRequest();
        messagesRequest.limit = limit;
        return messagesRequest;
    }

    public static MessagesRequest createForMessage(Integer messageId, int limit) {
        MessagesRequest messagesRequest = new MessagesRequest();
        messagesRequest.messageId = messageId;
        messagesRequest.limit = limit;
        return messagesRequest;
    }

    protected MessagesResponse parseMessages(String body) {
        return new MessagesResponseSerializer().parse(body);
    }

    @Override
    protected MessagesResponse parseResponse(String body) {
        return parseMessages(body);
    }

    @Override
    protected String getUrl() {
        // Relies on prepare having loaded chat; a session without a chat makes this throw a
        // NullPointerException.
        return (messageId == null) ? ApiUrls.messagesLastUrl(chat.getChatId(), limit) : ApiUrls.messagesAfterUrl(chat.getChatId(), messageId, limit);
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer device=\"" + device.getDeviceId() + "\" secret=\"" + device.getSecret() + "\"");
        return headers;
    }

    @Override
    protected void prepare() {
        // Loaded on every execute, so a reused request picks up the session's current chat and
        // device.
        this.chat = getSession().getChat();
        this.device = getSession().getDevice();
    }

}
