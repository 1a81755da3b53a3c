package com.brivebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One conversation from /conversations/{id}.json, parsed with Gson: the other participant and the
 * messages. Conversation is also parsed on its own from a message_create response.
 */
public class CurrentConversationResponse {

	/**
	 * The other participant, not the current user.
	 */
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

	public static class User {

		@SerializedName("first_name")
		private String first_name = null;

		@SerializedName("picture_path")
		private String picture_path = null;

		public String getFirst_name() {
			return first_name;
		}

		public String getPicture_path() {
			return picture_path;
		}
	}

	public static class Conversation {

		@SerializedName("messages")
		private List<Messages> messages = null;

		public List<Messages> getMessages() {
			return messages;
		}
	}

	/**
	 * A message built locally before sending has no created_at; MessageAdapter shows such a
	 * message as still being sent.
	 */
	public static class Messages {

		@SerializedName("body")
		private String body = null;

		@SerializedName("user_id")
		private String user_id = null;

		/**
		 * In the form yyyy-MM-dd'T'HH:mm:ss'Z'.
		 */
		@SerializedName("created_at")
		private String created_at = null;

		public Messages() {
		}

		public String getBody() {
			return body;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
	}
}
