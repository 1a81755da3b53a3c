/*
 * Describes the JSON shape of a trip-request listing for Gson. The top level holds two arrays,
 * trip_owner and trip_user, and @SerializedName maps each one to a list of inner-class objects.
 * Each Trip_owner entry nests its own trip_requests array of Trip_requests, while each Trip_user
 * entry carries its request data (trip_request_id, space_count, state) inline beside the trip and
 * owner details. All types are plain holders with one getter and setter per field and no logic, so
 * the annotated key strings, not the Java names, are what must match the incoming JSON.
 */
package com.brivebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The top-level object Gson builds. When a key is missing from the JSON, its list stays null
 * rather than empty, so callers must null-check before iterating.
 */
public class RequestReponse {

	@SerializedName("trip_owner")
	private List<Trip_owner> trip_owner = null;

	@SerializedName("trip_user")
	private List<Trip_user> trip_user = null;

	/**
	 * Returns the stored list reference itself, so changes made through it are visible through
	 * this object.
	 */
	public List<Trip_owner> getTrip_owner() {
		return trip_owner;
	}

	public List<Trip_user> getTrip_user() {
		return trip_user;
	}

	public void setTrip_owner(List<Trip_owner> trip_owner) {
		this.trip_owner = trip_owner;
	}

	public void setTrip_user(List<Trip_user> trip_user) {
		this.trip_user = trip_user;
	}

	/**
	 * Non-static inner class, so creating one with new needs an enclosing instance, as in
	 * response.new Trip_owner(). A key absent from the JSON leaves its field at the initializer
	 * value: 0 for numbers, null for objects.
	 */
	public class Trip_owner {

		@SerializedName("conversation_id")
		private String conversation_id = null;

		@SerializedName("created_at")
		private String created_at = null;

		@SerializedName("currency")
		private String currency = null;

		@SerializedName("description")
		private String description = null;

		@SerializedName("location")
		private String location = null;

		/**
		 * A primitive int, so after parsing, a missing price and a price of 0 both read as 0.
		 * MyTrip and Trip hold price as a nullable Integer, so copying from there into this field
		 * needs a null check before unboxing.
		 */
		@SerializedName("price")
		private int price = 0;

		@SerializedName("start_time")
		private String start_time = null;

		/**
		 * Held as an int, while MyTrip and Trip store free spaces as a String. Moving the value
		 * between them needs String.valueOf in one direction and Integer.parseInt in the other,
		 * and parseInt throws NumberFormatException on non-numeric text.
		 */
		@SerializedName("total_free_spaces")
		private int total_free_spaces = 0;

		/**
		 * Kept as unparsed text, like the other time fields in these classes. No format is checked
		 * here.
		 */
		@SerializedName("trip_end_time")
		private String trip_end_time = null;

		@SerializedName("trip_id")
		private String trip_id = null;

		/**
		 * Holds one object per element of the nested trip_requests array. It is null, not empty,
		 * when the key is absent.
		 */
		@SerializedName("trip_requests")
		private List<Trip_requests> trip_requests = null;

		@SerializedName("trip_user_phone")
		private String trip_user_phone = null;

		@SerializedName("updated_at")
		private String updated_at = null;

		public String getConversation_id() {
			return conversation_id;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getCurrency() {
			return currency;
		}

		public String getDescription() {
			return description;
		}

		public String getLocation() {
			return location;
		}

		public int getPrice() {
			return price;
		}

		public String getStart_time() {
			return start_time;
		}

		public int getTotal_free_spaces() {
			return total_free_spaces;
		}

		public String getTrip_end_time() {
			return trip_end_time;
		}

		public String getTrip_id() {
			return trip_id;
		}

		/**
		 * May return null; check before looping.
		 */
		public List<Trip_requests> getTrip_requests() {
			return trip_requests;
		}

		public String getTrip_user_phone() {
			return trip_user_phone;
		}

		public String getUpdated_at() {
			return updated_at;
		}

		public void setConversation_id(String conversation_id) {
			this.conversation_id = conversation_id;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public void setTotal_free_spaces(int total_free_spaces) {
			this.total_free_spaces = total_free_spaces;
		}

		public void setTrip_end_time(String trip_end_time) {
			this.trip_end_time = trip_end_time;
		}

		public void setTrip_id(String trip_id) {
			this.trip_id = trip_id;
		}

		public void setTrip_requests(List<Trip_requests> trip_requests) {
			this.trip_requests = trip_requests;
		}

		public void setTrip_user_phone(String trip_user_phone) {
			this.trip_user_phone = trip_user_phone;
		}

		public void setUpdated_at(String updated_at) {
			this.updated_at = updated_at;
		}

	}

	/**
	 * One element of a Trip_owner's trip_requests array. It is also a non-static inner class, but
	 * its enclosing instance is a RequestReponse, not the Trip_owner that lists it.
	 */
	public class Trip_requests {

		@SerializedName("conversation_id")
		private String conversation_id = null;

		@SerializedName("owner_can_add_user_review")
		private boolean ownerCanAddUserReview = false;

		/**
		 * The requested count as an int. It defaults to 0 when the key is missing.
		 */
		@SerializedName("space_count")
		private int space_count = 0;

		/**
		 * Raw text; no set of allowed values is checked in this class.
		 */
		@SerializedName("state")
		private String state = null;

		@SerializedName("trip_request_id")
		private String trip_request_id = null;

		@SerializedName("trip_user_first_name")
		private String trip_user_first_name = null;

		@SerializedName("trip_user_id")
		private String trip_user_id = null;

		@SerializedName("trip_user_last_name")
		private String trip_user_last_name = null;

		@SerializedName("trip_user_phone")
		private String trip_user_phone = null;

		@SerializedName("trip_user_picture_url")
		private String trip_user_picture_url = null;

		public String getConversation_id() {
			return conversation_id;
		}

		public int getSpace_count() {
			return space_count;
		}

		public String getState() {
			return state;
		}

		public String getTrip_request_id() {
			return trip_request_id;
		}

		public String getTrip_user_first_name() {
			return trip_user_first_name;
		}

		public String getTrip_user_id() {
			return trip_user_id;
		}

		public String getTrip_user_last_name() {
			return trip_user_last_name;
		}

		public String getTrip_user_phone() {
			return trip_user_phone;
		}

		public String getTrip_user_picture_url() {
			return trip_user_picture_url;
		}

		/**
		 * The is-prefix accessor is named after the camelCase field, not the snake_case JSON key.
		 */
		public boolean isOwnerCanAddUserReview() {
			return ownerCanAddUserReview;
		}

		public void setConversation_id(String conversation_id) {
			this.conversation_id = conversation_id;
		}

		public void setOwnerCanAddUserReview(boolean ownerCanAddUserReview) {
			this.ownerCanAddUserReview = ownerCanAddUserReview;
		}

		public void setSpace_count(int space_count) {
			this.space_count = space_count;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setTrip_request_id(String trip_request_id) {
			this.trip_request_id = trip_request_id;
		}

		public void setTrip_user_first_name(String trip_user_first_name) {
			this.trip_user_first_name = trip_user_first_name;
		}

		public void setTrip_user_id(String trip_user_id) {
			this.trip_user_id = trip_user_id;
		}

		public void setTrip_user_last_name(String trip_user_last_name) {
			this.trip_user_last_name = trip_user_last_name;
		}

		public void setTrip_user_phone(String trip_user_phone) {
			this.trip_user_phone = trip_user_phone;
		}

		public void setTrip_user_picture_url(String trip_user_picture_url) {
			this.trip_user_picture_url = trip_user_picture_url;
		}

	}

	/**
	 * Unlike Trip_owner, which nests requests in a list, this class is flat. Each entry carries a
	 * single trip_request_id, space_count and state beside the trip's own fields and the trip
	 * owner's details.
	 */
	public class Trip_user {

		/**
		 * An int here, whereas MyTrip and Trip hold age as a String, so copying the value across
		 * needs an explicit conversion.
		 */
		@SerializedName("age")
		private int age = 0;

		@SerializedName("conversation_id")
		private String conversation_id = null;

		@SerializedName("created_at")
		private String created_at = null;

		@SerializedName("currency")
		private String currency = null;

		@SerializedName("description")
		private String description = null;

		@SerializedName("display_name")
		private String display_name = null;

		@SerializedName("location")
		private String location = null;

		@SerializedName("price")
		private int price = 0;

		/**
		 * Kept separate from total_free_spaces, which is bound to a different key. The two counts
		 * are read independently, and nothing here relates one to the other.
		 */
		@SerializedName("space_count")
		private int space_count = 0;

		@SerializedName("start_time")
		private String start_time = null;

		@SerializedName("state")
		private String state = null;

		@SerializedName("total_free_spaces")
		private int total_free_spaces = 0;

		@SerializedName("trip_end_time")
		private String trip_end_time = null;

		@SerializedName("trip_id")
		private String trip_id = null;

		/**
		 * An int, while the paired response time on the next field is a String. MyTrip and Trip
		 * hold both as Strings, so each needs its own conversion when copied.
		 */
		@SerializedName("trip_owner_avg_response_rate")
		private int trip_owner_avg_response_rate = 0;

		@SerializedName("trip_owner_avg_response_time")
		private String trip_owner_avg_response_time = null;

		@SerializedName("trip_owner_first_name")
		private String trip_owner_first_name = null;

		@SerializedName("trip_owner_id")
		private String trip_owner_id = null;

		@SerializedName("trip_owner_last_name")
		private String trip_owner_last_name = null;

		@SerializedName("trip_owner_picture_url")
		private String trip_owner_picture_url = null;

		@SerializedName("trip_request_id")
		private String trip_request_id = null;

		@SerializedName("trip_user_phone")
		private String trip_user_phone = null;

		@SerializedName("updated_at")
		private String updated_at = null;

		@SerializedName("user_can_add_owner_review")
		private boolean userCanAddOwnerReview = false;

		public int getAge() {
			return age;
		}

		public String getConversation_id() {
			return conversation_id;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getCurrency() {
			return currency;
		}

		public String getDescription() {
			return description;
		}

		public String getDisplay_name() {
			return display_name;
		}

		public String getLocation() {
			return location;
		}

		public int getPrice() {
			return price;
		}

		public int getSpace_count() {
			return space_count;
		}

		public String getStart_time() {
			return start_time;
		}

		public String getState() {
			return state;
		}

		public int getTotal_free_spaces() {
			return total_free_spaces;
		}

		public String getTrip_end_time() {
			return trip_end_time;
		}

		public String getTrip_id() {
			return trip_id;
		}

		public int getTrip_owner_avg_response_rate() {
			return trip_owner_avg_response_rate;
		}

		public String getTrip_owner_avg_response_time() {
			return trip_owner_avg_response_time;
		}

		public String getTrip_owner_first_name() {
			return trip_owner_first_name;
		}

		public String getTrip_owner_id() {
			return trip_owner_id;
		}

		public String getTrip_owner_last_name() {
			return trip_owner_last_name;
		}

		public String getTrip_owner_picture_url() {
			return trip_owner_picture_url;
		}

		public String getTrip_request_id() {
			return trip_request_id;
		}

		public String getTrip_user_phone() {
			return trip_user_phone;
		}

		public String getUpdated_at() {
			return updated_at;
		}

		public boolean isUserCanAddOwnerReview() {
			return userCanAddOwnerReview;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public void setConversation_id(String conversation_id) {
			this.conversation_id = conversation_id;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setDisplay_name(String display_name) {
			this.display_name = display_name;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public void setSpace_count(int space_count) {
			this.space_count = space_count;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setTotal_free_spaces(int total_free_spaces) {
			this.total_free_spaces = total_free_spaces;
		}

		public void setTrip_end_time(String trip_end_time) {
			this.trip_end_time = trip_end_time;
		}

		public void setTrip_id(String trip_id) {
			this.trip_id = trip_id;
		}

		public void setTrip_owner_avg_response_rate(
				int trip_owner_avg_response_rate) {
			this.trip_owner_avg_response_rate = trip_owner_avg_response_rate;
		}

		public void setTrip_owner_avg_response_time(
				String trip_owner_avg_response_time) {
			this.trip_owner_avg_response_time = trip_owner_avg_response_time;
		}

		public void setTrip_owner_first_name(String trip_owner_first_name) {
			this.trip_owner_first_name = trip_owner_first_name;
		}

		public void setTrip_owner_id(String trip_owner_id) {
			this.trip_owner_id = trip_owner_id;
		}

		public void setTrip_owner_last_name(String trip_owner_last_name) {
			this.trip_owner_last_name = trip_owner_last_name;
		}

		public void setTrip_owner_picture_url(String trip_owner_picture_url) {
			this.trip_owner_picture_url = trip_owner_picture_url;
		}

		public void setTrip_request_id(String trip_request_id) {
			this.trip_request_id = trip_request_id;
		}

		public void setTrip_user_phone(String trip_user_phone) {
			this.trip_user_phone = trip_user_phone;
		}

		public void setUpdated_at(String updated_at) {
			this.updated_at = updated_at;
		}

		public void setUserCanAddOwnerReview(boolean userCanAddOwnerReview) {
			this.userCanAddOwnerReview = userCanAddOwnerReview;
		}

	}

}
