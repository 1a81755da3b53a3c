/*
 * Carries one page of messages together with prev and next strings and a PubSub metadata object,
 * and can be passed through a Parcel. The parcel constructor reads in the same order writeToParcel
 * writes: message list, prev, next, then metadata.
 */
package com.synevik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessagesResponse implements Parcelable {

    private List<Message> messages;

    private String prev;

    private String next;

    private PubSub publicMeta;

    public MessagesResponse() {
        // Starts with an empty list, and getMessages returns that same list, so callers fill it by
        // adding to the returned list.
        this.messages = new ArrayList<>();
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setPublicMeta(PubSub meta) {
        this.publicMeta = meta;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setPrev(String prev) {
        this.prev = prev;
    }

    public String getPrev() {
        return prev;
    }

    public String getNext() {
        return next;
    }

    public PubSub getPublicMeta() {
        return publicMeta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MessagesResponse{" +
                "mMessages=" + messages +
                ", mPrev='" + prev + '\'' +
                ", mNext='" + next + '\'' +
                ", mPublicMeta=" + publicMeta +
                '}';
    }

    protected MessagesResponse(Parcel in) {
        // Each element is rebuilt with Message.CREATOR, and writeTypedList calls each Message's
        // writeToParcel, so every message needs a timestamp before this object is parceled.
        messages = in.createTypedArrayList(Message.CREATOR);
        prev = in.readString();
        next = in.readString();
        // PubSub's class loader lets readParcelable find the class named in the parcel; a null
        // metadata written by writeParcelable reads back as null.
        publicMeta = in.readParcelable(PubSub.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(messages);
        dest.writeString(prev);
        dest.writeString(next);
        dest.writeParcelable(publicMeta, 0);
    }

    public static final Creator<MessagesResponse> CREATOR = new Creator<MessagesResponse>() {
        @Override
        public MessagesResponse createFromParcel(Parcel in) {
            return new MessagesResponse(in);
        }

        @Override
        public MessagesResponse[] newArray(int size) {
            return new MessagesResponse[size];
        }
    };
}
