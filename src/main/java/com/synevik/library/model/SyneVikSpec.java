/*
 * Groups one Device with one Chat; its fields are only ever set, and toString nests both objects'
 * own toString output.
 */
package com.synevik.library.model;

public class SyneVikSpec {

    private Device device;

    private Chat chat;

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "SyneVikSpec{" +
                "mDevice=" + device +
                ", mChat=" + chat +
                '}';
    }
}
