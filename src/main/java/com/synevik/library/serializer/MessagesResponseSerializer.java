/*
 * Converts a page of messages together with its paging links and notification metadata. Parsing
 * walks the data array through a shared MessageSerializer, copies links.prev and links.next, and
 * builds a PubSub from meta.notify when present. Writing produces data, links and, if set,
 * meta.notify from the same parts.
 */
package com.synevik.library.serializer;

import com.synevik.library.model.Message;
import com.synevik.library.model.MessagesResponse;
import com.synevik.library.model.PubSub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesResponseSerializer extends BaseSerializer<MessagesResponse> {

    /**
     * A reference time of 0 writes message timestamps unshifted.
     */
    private MessageSerializer messageSerializer = new MessageSerializer(0);

    protected MessagesResponse parseMessagesResponse(JSONObject json) {
        // A missing or non-array data field leaves the message list empty.
        final JSONArray data = json.optJSONArray("data");
        final MessagesResponse response = new MessagesResponse();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject messageResource = data.optJSONObject(i);
                response.getMessages().add(messageSerializer.parseMessageResource(messageResource));
            }
        }

        final JSONObject links = json.optJSONObject("links");
        // Without links, prev and next stay unset; inside links, a missing key gives null.
        if (links != null) {
            response.setPrev(getString(links, "prev"));
            response.setNext(getString(links, "next"));
        }

        final JSONObject meta = json.optJSONObject("meta");
        final JSONObject metaData = meta != null ? meta.optJSONObject("notify") : null;
        if (metaData != null) {
            final PubSub publicMeta = new PubSub();
            publicMeta.setEvent(getString(metaData, "event_id"));
            // A missing valid_until becomes 0.
            publicMeta.setValidUntil(metaData.optInt("valid_until"));
            publicMeta.setSignature(getString(metaData, "signature"));
            response.setPublicMeta(publicMeta);
        }

        return response;
    }

    protected JSONObject buildMessagesRequest(MessagesResponse messages) throws JSONException {
        final JSONObject payload = new JSONObject();
        final JSONArray data = new JSONArray();

        for (Message message : messages.getMessages()) {
            // Each array element is the whole {"data": {...}} object that buildMessageRequest
            // returns, not the bare resource.
            data.put(messageSerializer.buildMessageRequest(message));
        }

        payload.put("data", data);

        final JSONObject links = new JSONObject();
        // put drops a null value, so a missing prev or next is written as no key at all.
        links.put("prev", messages.getPrev());
        links.put("next", messages.getNext());
        // links is always written, even when both values are null and it ends up empty.
        payload.put("links", links);

        final PubSub publicMeta = messages.getPublicMeta();
        if (publicMeta != null) {
            // put returns the same JSONObject, which allows the inline nesting under notify.
            payload.put("meta", new JSONObject().put("notify", buildPubSub(publicMeta)));
        }

        return payload;
    }

    public JSONObject buildPubSub(PubSub pubSub) throws JSONException {
        final JSONObject data = new JSONObject();
        data.put("event_id", pubSub.getEvent());
        data.put("valid_until", pubSub.getValidUntil());
        data.put("signature", pubSub.getSignature());
        return data;
    }

    @Override
    protected JSONObject serialize(MessagesResponse data) throws JSONException {
        return buildMessagesRequest(data);
    }

    @Override
    protected MessagesResponse deserialize(JSONObject json) {
        return parseMessagesResponse(json);
    }
}
