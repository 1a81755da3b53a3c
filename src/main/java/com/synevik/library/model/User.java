/*
 * Holds a user's name, id, email, device string and a raw JSON string, and passes them through a
 * Parcel in the order name, userId, email, device, json. getJsonObject turns the stored JSON text
 * into a JSONObject on demand.
 */
package com.synevik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.synevik.library.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

    private String name;

    private String userId;

    private String email;

    private String device;

    // Not written to the parcel
    private String key;

    private String json;

    public User() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setJson(String value) {
        this.json = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses json anew on every call, so changes to the returned object are not stored back;
     * returns null when json is null or empty, and also when parsing throws, after logging the
     * error.
     */
    public JSONObject getJsonObject() {
        JSONObject result = null;
        try {
            if (json != null && !json.isEmpty()) {
                result = new JSONObject(json);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints name, userId, email and device; json and key are left out.
        return "Customer{" +
                "mName='" + name + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mEmail='" + email + '\'' +
                ", mDevice='" + device + '\'' +
                '}';
    }

    protected User(Parcel in) {
        name = in.readString();
        userId = in.readString();
        email = in.readString();
        device = in.readString();
        // key is not read here, so a user rebuilt from a parcel has a null key.
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeString(email);
        dest.writeString(device);
        dest.writeString(json);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
