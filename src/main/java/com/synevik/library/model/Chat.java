/*
 * Holds one chat's fields as a plain value object that Android can pass between components as a
 * Parcel. Instances come from the public constructor, from ChatBuilder, or from CREATOR, which
 * rebuilds a chat from a parcel written by writeToParcel. The parcel constructor and writeToParcel
 * must read and write the same fields in the same order, or every field after the first mismatch
 * is read from the wrong position.
 */
package com.synevik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Chat implements Parcelable {

    /**
     * Boxed, so a new Chat has no id (null) rather than 0.
     */
    private Integer chatId;

    private String secret;

    private int productId;

    private String customer;

    private boolean needsAttention;

    private String locale;

    private String lastMessageTime;

    private String name;

    private String notes;

    public Chat() {
    }

    public Integer getChatId() {
        return chatId;
    }

    public void setProductId(int id) {
        this.productId = id;
    }

    public void setChatId(Integer chatId) {
        this.chatId = chatId;
    }

    public int getProductId() {
        return this.productId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Chat{" +
                "mId=" + chatId +
                ", mSecret='" + secret + '\'' +
                ", mProductId=" + productId +
                ", mCustomer='" + customer + '\'' +
                ", mNeedsAttention=" + needsAttention +
                ", mLocale='" + locale + '\'' +
                ", mLastMessageTime='" + lastMessageTime + '\'' +
                ", mName='" + name + '\'' +
                ", mNotes='" + notes + '\'' +
                '}';
    }

    protected Chat(Parcel in) {
        chatId = in.readInt();
        secret = in.readString();
        productId = in.readInt();
        customer = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        needsAttention = in.readByte() != 0;
        locale = in.readString();
        lastMessageTime = in.readString();
        name = in.readString();
        notes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt takes an int, so chatId is unboxed here and has to be set before the chat is
        // parceled.
        dest.writeInt(chatId);
        dest.writeString(secret);
        dest.writeInt(productId);
        dest.writeString(customer);
        dest.writeByte((byte) (needsAttention ? 1 : 0));
        dest.writeString(locale);
        dest.writeString(lastMessageTime);
        dest.writeString(name);
        dest.writeString(notes);
    }

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
