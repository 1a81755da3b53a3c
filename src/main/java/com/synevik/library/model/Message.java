/*
 * Holds one chat message, which can be sent through a Parcel and compared by id. The parcel
 * constructor reads fields in the order writeToParcel writes them, and CREATOR uses that
 * constructor to rebuild messages, including those inside MessagesResponse's list. Equality and
 * hash code depend only on messageId.
 */
package com.synevik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Message implements Parcelable {

    private Integer messageId;

    private String text;

    private String from;

    private Date timestamp;

    private String authorName;

    private String avatarUrl;

    public Message() {
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getText() {
        return this.text;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setAuthorName(String name) {
        authorName = name;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthorName() {
        return authorName;
    }

    /**
     * Two messages are equal only when both ids are non-null and equal; a message with a null id
     * equals only itself, so two such messages never collapse into one entry of a set.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null && obj instanceof Message) {
            Message other = (Message) obj;
            return other.messageId != null && this.messageId != null && other.messageId.equals(this.messageId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, and 0 for a null id; this stays consistent with equals
        // because equal messages always share the same non-null id.
        return this.messageId != null ? this.messageId : 0;
    }

    @Override
    public String toString() {
        return "Message{" +
                "mId=" + messageId +
                ", mText='" + text + '\'' +
                ", mFrom='" + from + '\'' +
                ", mTimestamp='" + timestamp + '\'' +
                ", mAuthorName='" + authorName + '\'' +
                ", mAvatarUrl='" + avatarUrl + '\'' +
                '}';
    }

    protected Message(Parcel in) {
        // writeValue writes a type marker before the value, so a null id survives the round trip
        // and comes back as null.
        messageId = (Integer) in.readValue(Integer.class.getClassLoader());
        text = in.readString();
        from = in.readString();
        // The date travels as milliseconds since the epoch and reading always builds a new Date,
        // e.g. 1000 written comes back as new Date(1000).
        timestamp = new Date(in.readLong());
        authorName = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The timestamp is dereferenced here, so it has to be set before parceling; the id may be null.
        dest.writeValue(messageId);
        dest.writeString(text);
        dest.writeString(from);
        dest.writeLong(timestamp.getTime());
        dest.writeString(authorName);
        dest.writeString(avatarUrl);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
