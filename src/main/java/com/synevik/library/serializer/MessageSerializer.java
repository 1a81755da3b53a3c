/*
 * Converts a Message to and from a messages resource. Parsing reads the id and fills text, sender,
 * author name, avatar URL and time from the attributes. parseMessageResource takes a bare resource
 * and is reused by MessagesResponseSerializer for each array element. parseMessageAttributes takes
 * a flat object holding both the id and the attributes. Writing shifts the timestamp by
 * referenceTime before formatting it.
 */
package com.synevik.library.serializer;

import com.synevik.library.model.Message;
import com.synevik.library.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSerializer extends TypedSerializer<Message> {

    /**
     * Milliseconds subtracted from each message timestamp on write; parsing does not add them
     * back.
     */
    private long referenceTime;

    public MessageSerializer(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    private void fillMessage(JSONObject attributes, Message message) {
        message.setText(getString(attributes, "text"));
        // optString yields an empty string for a missing field, unlike text, which getString
        // leaves null.
        message.setFrom(attributes.optString("from"));
        message.setAuthorName(attributes.optString("author_name"));
        message.setAvatarUrl(attributes.optString("avatar_url"));
        // A missing, empty or unparseable time leaves the timestamp null.
        message.setTimestamp(getDate(attributes, "time"));
    }

    protected Message parseMessage(JSONObject json) {
        try {
            final JSONObject data = json.getJSONObject("data");
            return parseMessageResource(data);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected JSONObject buildMessageRequest(Message message) throws JSONException {
        final JSONObject payload = new JSONObject();
        final JSONObject attributes = new JSONObject();
        payload.put("type", "messages");
        payload.putOpt("id", message.getMessageId());

        // The timestamp must be set. With a timestamp of 1,000,000 ms and a referenceTime of
        // 400,000, DateUtils.format receives 600,000.
        attributes.put("time", DateUtils.format(message.getTimestamp().getTime() - referenceTime));
        attributes.put("text", message.getText());

        if (message.getFrom() != null) {
            attributes.putOpt("from", message.getFrom());
        }

        final String authorName = message.getAuthorName();
        if (authorName != null) {
            attributes.putOpt("author_name", authorName);
        }

        payload.put("attributes", attributes);

        final JSONObject data = new JSONObject();
        data.put("data", payload);

        return data;
    }

    @Override
    protected JSONObject serialize(Message data) throws JSONException {
        return buildMessageRequest(data);
    }

    @Override
    protected Message deserialize(JSONObject json) {
        return parseMessage(json);
    }

    public Message parseMessageResource(JSONObject messageResource) {
        try {
            final JSONObject attributes = messageResource.getJSONObject("attributes");
            final Message message = new Message();
            message.setMessageId(getInteger(messageResource, "id"));
            fillMessage(attributes, message);
            return message;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public Message parseMessageAttributes(JSONObject messageAttributes) throws JSONException {
        final Message message = new Message();
        // Here the id is read from the same object as the attributes, not from an enclosing
        // resource.
        message.setMessageId(getInteger(messageAttributes, "id"));
        fillMessage(messageAttributes, message);
        return message;
    }
}
