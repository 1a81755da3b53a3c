/*
 * Creates a chat for a product with a POST authorized by the device's id and secret, then stores
 * the chat in the session. getBody builds the chat that parseChat later completes with the
 * server-assigned id.
 */
package com.synevik.library.api;

import com.synevik.library.core.ApiUrls;
import com.synevik.library.model.Chat;
import com.synevik.library.model.ChatBuilder;
import com.synevik.library.model.Device;
import com.synevik.library.serializer.ChatSerializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CreateChatRequest extends PostRequest<Chat> {

    private Device device;
    private int productId;
    private Chat chat;

    public CreateChatRequest(Device device, int productId) {
        this.device = device;
        this.productId = productId;
    }

    /**
     * Keeps the locally built chat and copies only the id from the server's reply onto it.
     */
    protected Chat parseChat(String body) {
        Chat result = new ChatSerializer().parse(body);
        chat.setChatId(result.getChatId());
        return chat;
    }

    protected void saveChat(Chat chat) {
        // A null result leaves the session's chat unchanged.
        if (chat != null) {
            getSession().setChat(chat);
        }
    }

    @Override
    protected void onResult(Chat result) {
        saveChat(result);
    }

    @Override
    protected Chat parseResponse(String body) {
        return parseChat(body);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.chatsUrl();
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer device=\"" + device.getDeviceId() + "\" secret=\"" + device.getSecret() + "\"");
        return headers;
    }

    @Override
    protected String getBody() throws JSONException {
        // Stored in the field so parseResponse can return this same object.
        chat = new ChatBuilder().withProductId(productId).build();
        return new ChatSerializer().toJsonString(chat);
    }
}
