/*
 * Builds a Chat by setting its id and product id through chained calls; build returns the same
 * instance each time.
 */
package com.synevik.library.model;

public class ChatBuilder {

    private Chat chat;

    public ChatBuilder() {
        this.chat = new Chat();
    }

    public Chat build() {
        return chat;
    }

    public ChatBuilder withChatId(int value) {
        this.chat.setChatId(value);
        return this;
    }

    public ChatBuilder withProductId(int value) {
        this.chat.setProductId(value);
        return this;
    }
}
