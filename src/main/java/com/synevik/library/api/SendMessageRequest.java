/*
 * Posts one text message to the session's chat, authorized by the session's device. prepare stamps
 * the message with server time and builds the serializer that getBody and parseMessage use. Both
 * therefore depend on execute calling prepare first.
 */
package com.synevik.library.api;

import com.synevik.library.core.ApiUrls;
import com.synevik.library.model.Chat;
import com.synevik.library.model.Device;
import com.synevik.library.model.Message;
import com.synevik.library.serializer.MessageSerializer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SendMessageRequest extends PostRequest<Message> {

    private final Message message = new Message();

    private Device device;
    private Chat chat;
    private long timeShift;
    private MessageSerializer serializer;

    public SendMessageRequest(String messageBody, long timeShift) {
        this.message.setText(messageBody);
        this.timeShift = timeShift;
    }

    /**
     * Returns the sent message with the server's id, sender and author name copied in; text and
     * timestamp stay as sent.
     */
    protected Message parseMessage(String body) {
        Message result = serializer.parse(body);
        message.setMessageId(result.getMessageId());
        message.setFrom(result.getFrom());
        message.setAuthorName(result.getAuthorName());
        return message;
    }

    @Override
    protected Message parseResponse(String body) {
        return parseMessage(body);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.chatMessagesUrl(chat.getChatId());
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer device=\"" + device.getDeviceId() + "\" secret=\"" + device.getSecret() + "\"");
        return headers;
    }

    @Override
    protected String getBody() throws JSONException {
        return serializer.toJsonString(message);
    }

    @Override
    protected void prepare() {
        this.serializer = new MessageSerializer(timeShift);
        // Shifts local time to server time. Example: local 10000 ms with shift 800 ms gives a
        // timestamp of 9200 ms.
        message.setTimestamp(new Date(new Date().getTime() - timeShift));
        this.chat = getSession().getChat();
        this.device = getSession().getDevice();
    }

}
