/*
 * Holds an event string, an integer validUntil and a signature string, and passes them through a
 * Parcel; MessagesResponse carries one as its metadata.
 */
package com.synevik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PubSub implements Parcelable {

    private String event;

    /**
     * A plain int, 0 when never set; nothing here checks or compares it against a clock.
     */
    private int validUntil;

    private String signature;

    public PubSub() {
    }

    public String getEvent() {
        return event;
    }

    public void setValidUntil(int validUntil) {
        this.validUntil = validUntil;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getValidUntil() {
        return validUntil;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PubSub{" +
                "mEvent='" + event + '\'' +
                ", mValidUntil=" + validUntil +
                ", mSignature='" + signature + '\'' +
                '}';
    }

    protected PubSub(Parcel in) {
        event = in.readString();
        // Order is event, validUntil, signature, matching writeToParcel; changing one side without
        // the other would shift every field after it.
        validUntil = in.readInt();
        signature = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event);
        dest.writeInt(validUntil);
        dest.writeString(signature);
    }

    public static final Creator<PubSub> CREATOR = new Creator<PubSub>() {
        @Override
        public PubSub createFromParcel(Parcel in) {
            return new PubSub(in);
        }

        @Override
        public PubSub[] newArray(int size) {
            return new PubSub[size];
        }
    };
}
