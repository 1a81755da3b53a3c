/*
 * Maps a Chat to and from JSON. Reading takes only the chat id from data.id. Writing builds
 * {"data": {"relationships": {"application": ...}, "id": ...}}, using the product id as the
 * application id.
 */
package com.synevik.library.serializer;

import com.synevik.library.model.Chat;
import com.synevik.library.model.ChatBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSerializer extends BaseSerializer<Chat> {

    protected Chat parseChat(JSONObject json) {
        try {
            final JSONObject data = json.getJSONObject("data");
            // optInt gives 0 when id is missing or not numeric.
            return new ChatBuilder()
                    .withChatId(data.optInt("id"))
                    .build();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected JSONObject buildChatRequest(Chat chat) throws JSONException {
        final JSONObject chatJson = new JSONObject();
        final JSONObject relationships = new JSONObject();
        relationships.put("application", new ApplicationSerializer().buildRequest(chat.getProductId()));

        chatJson.put("relationships", relationships);
        // putOpt skips a null chat id, so a chat without an id is sent with no id key.
        chatJson.putOpt("id", chat.getChatId());

        final JSONObject data = new JSONObject();
        data.put("data", chatJson);
        return data;
    }

    @Override
    protected JSONObject serialize(Chat data) throws JSONException {
        return buildChatRequest(data);
    }

    @Override
    protected Chat deserialize(JSONObject json) {
        return parseChat(json);
    }
}
