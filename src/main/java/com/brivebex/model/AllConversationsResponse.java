package com.brivebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the inbox from /inbox.json, parsed with Gson. Lists that are missing in the JSON
 * stay null, so callers check getInbox() before using it.
 */
public class AllConversationsResponse {

	@SerializedName("inbox")
	private List<Inbox> inbox = null;

	/**
	 * The number of conversations on all pages together.
	 */
	@SerializedName("total_count")
	private int total_count = 0;

	public List<Inbox> getInbox() {
		return inbox;
	}

	public int getTotalCount() {
		return total_count;
	}

	/**
	 * One inbox row: the other participant and the conversation with them.
	 */
	public static class Inbox {

		@SerializedName("user")
		private User user = null;

		@SerializedName("conversation")
		private Conversation conversation = null;

		public Conversation getConversation() {
			return conversation;
		}

		public User getUser() {
			return user;
		}
	}

	public static class User {

		@SerializedName("first_name")
		private String first_name = null;

		@SerializedName("last_name")
		private String last_name = null;

		@SerializedName("picture_path")
		private String picture_path = null;

		public String getFirst_name() {
			return first_name;
		}

		public String getLast_name() {
			return last_name;
		}

		public String getPicture_path() {
			return picture_path;
		}
	}

	/**
	 * created_time and created_date are the server's display texts and are shown as sent.
	 */
	public static class Conversation {

		@SerializedName("conversation_id")
		private String conversation_id = null;

		@SerializedName("created_time")
		private String created_time = null;

		@SerializedName("created_date")
		private String created_date = null;

		@SerializedName("unread_message_count")
		private int unread_message_count = 0;

		@SerializedName("messages")
		private List<Messages> messages = null;

		public String getConversation_id() {
			return conversation_id;
		}

		public String getCreated_date() {
			return created_date;
		}

		public String getCreated_time() {
			return created_time;
		}

		public List<Messages> getMessages() {
			return messages;
		}

		public int getUnreadMessageCount() {
			return unread_message_count;
		}
	}

	public static class Messages {

		@SerializedName("body")
		private String body = null;

		public String getBody() {
			return body;
		}
	}
}
