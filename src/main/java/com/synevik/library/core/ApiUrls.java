/*
 * Builds endpoint URL strings from one process-wide organisation value. setOrganisation stores
 * that value, and every builder goes through baseUrl, which throws IllegalStateException until a
 * non-empty organisation is set. The organisation becomes the first label of the host. Message
 * URLs extend chatMessagesUrl with query parameters.
 */
package com.synevik.library.core;

import android.text.TextUtils;

public class ApiUrls {

    /**
     * Shared static state. ChatManager.initSession sets it before running the init request, so
     * building any URL before that throws.
     */
    private static String organisation;

    public static String baseUrl() {
        if (TextUtils.isEmpty(organisation)) {
            throw new IllegalStateException("Organisation is null");
        }
        return "https://" + organisation + ".synevik.com";
    }

    public static String deviceUrl(int id) {
        return baseUrl() + "/api/v2/devices/" + id;
    }

    public static String devicesUrl() {
        return baseUrl() + "/api/v2/devices";
    }

    public static String chatsUrl() {
        return baseUrl() + "/api/v2/chats";
    }

    /**
     * The query always contains the bare flag last, and limit is added only when positive. For
     * example, chat 5 with limit 10 ends in /api/v2/chats/5/messages?last&limit=10, while limit 0
     * ends in ?last.
     */
    public static String messagesLastUrl(int chatId, int limit) {

        String baseUrl = chatMessagesUrl(chatId);
        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        stringBuilder.append("?");
        stringBuilder.append("last");
        if (limit > 0) {
            stringBuilder.append("&");
            stringBuilder.append("limit");
            stringBuilder.append("=");
            stringBuilder.append(limit);
        }
        return stringBuilder.toString();
    }

    public static String chatMessagesUrl(int chatId) {
        return baseUrl() + "/api/v2/chats/" + chatId + "/messages";
    }


    /**
     * The after parameter is always present. For example, chat 5, message 40 and limit 10 end in
     * /chats/5/messages?after=40&limit=10.
     */
    public static String messagesAfterUrl(int chatId, int messageId, int limit) {

        String baseUrl = chatMessagesUrl(chatId);
        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        stringBuilder.append("?");
        stringBuilder.append("after");
        stringBuilder.append("=");
        stringBuilder.append(messageId);
        if (limit > 0) {
            stringBuilder.append("&");
            stringBuilder.append("limit");
            stringBuilder.append("=");
            stringBuilder.append(limit);
        }
        return stringBuilder.toString();
    }

    /**
     * An empty value is logged but still stored, so the failure only surfaces at the next baseUrl
     * call.
     */
    public static void setOrganisation(String value) {
        if (TextUtils.isEmpty(value)) {
            Logger.error("Invalid organization");
        }
        organisation = value;
    }

    public static String serverUrl() {
        return baseUrl();
    }

    public static String timeUrl() {
        return baseUrl() + "/time";
    }

}
