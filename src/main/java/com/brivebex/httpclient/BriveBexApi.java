/*
 * Declares the app's REST calls as a Retrofit interface, which RestAdapter.create turns into a
 * working client. Each method returns void and runs asynchronously, handing the outcome to its
 * Callback<String>. @FormUrlEncoded methods put their @Field values into a form body. @Query
 * values go into the URL's query string, and @Path values fill the braces in the relative path.
 * Bodies arrive as raw strings because the adapter uses EntityEscapedStringConverter, not Gson
 * parsing.
 */
package com.brivebex.httpclient;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

/**
 * The public interface for retrofit http client service.
 * You can make one by calling RestAdapter with this interface as parameter, and 
 * passing in the url to service.
 * 
 * This interface lists all the REST api call made by the app.
 */
public interface BriveBexApi {

	/**
	 * Names keep default encoding, so a key such as "user[first_name]" goes out as
	 * "user%5Bfirst_name%5D", which form parsers decode back to the bracketed key.
	 */
	@FormUrlEncoded
	@POST("/users.json")
	void register(@Field("user[first_name]") String firstName,
			@Field("user[last_name]") String lastName, @Field("user[password]") String password,
			@Field("user[email]") String email, Callback<String> response);
	
	/**
	 * encodeName = false sends the bracketed keys literally, while the email and password values
	 * are still URL-encoded.
	 */
	@FormUrlEncoded
	@POST("/users/sign_in.json")
	void login(@Field(value = ("user[email]"), encodeName = false) String userEmail,
			@Field(value = ("user[password]"), encodeName = false) String password, Callback<String> response);
	
	/**
	 * With encodeValue = false the token and code are written into the body exactly as given, so
	 * callers must pass values that contain no form-special characters such as '&', '=' or '+'.
	 */
	@FormUrlEncoded
	@PUT("/verify_user_phone.json")
	void verifyNumber(@Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken, 
			@Field(value = ("user[verification_code]"), encodeName = false, encodeValue = false) String vCode, Callback<String> response);

	/**
	 * Encoding differs per field: "+44" passed as phoneCode is sent as "%2B44", but the same text
	 * passed as phone goes out unchanged, and a form parser reads that '+' as a space.
	 */
	@FormUrlEncoded
	@PUT("/send_verification_code.json")
	void getPhoneCode(@Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken,
			@Field(value = "user[phone]", encodeName = false, encodeValue = false) String phone,
			@Field(value = "user[phone_code]", encodeName = false) String phoneCode, Callback<String> response);
	
	/**
	 * Each map entry becomes its own form field in the same body as auth_token, so callers choose
	 * which user attributes to change by which keys they put in.
	 */
	@FormUrlEncoded
	@PUT("/users.json")
	void update(@FieldMap Map<String, String> map, @Field("auth_token") String authToken, Callback<String> response);
	
	/**
	 * GET requests carry the token in the query string, since they have no form body.
	 */
	@GET("/users/edit.json")
	void editUser(@Query("auth_token") String authToken, Callback<String> response);
	
	@GET("/user_car.json")
	void getUserCar(@Query("auth_token") String authToken, Callback<String> response);
	
	/**
	 * Uses the same field names as getPhoneCode but targets /send_code.json, with default encoding
	 * for both names and values.
	 */
	@FormUrlEncoded
	@PUT("/send_code.json")
	void verifyUserPhone(@Field("auth_token") String authToken,
			@Field("user[phone]") String phone, @Field("user[phone_code]") String code,
			Callback<String> response);
	
	/**
	 * Every attribute, including the verified flag, is sent as a string; the caller formats
	 * birthday and verified as the server expects.
	 */
	@FormUrlEncoded
	@POST("/users/facebook.json")
	void registerFacebook(@Field("user[first_name]") String firstName, 
			@Field("user[last_name]") String lastName, @Field("user[uid]") String uid,
			@Field("user[email]") String email, @Field("user[birthday]") String birthday, 
			@Field("user[gender]") String gender, @Field("user[verified]") String verified, Callback<String> response);
	
	@FormUrlEncoded
	@POST("/users/password.json")
	void resetPassword(@Field(value = "user[email]", encodeName = false) String emailId, Callback<String> response);
	
	@FormUrlEncoded
	@POST("/notification.json")
	void notification(@Field("auth_token") String authToken, @Field("notification[platform]") String platform, 
			@Field("notification[device_token]") String deviceId, Callback<String> response);
	
	/**
	 * The session is identified only by the device token in the query string; no auth_token is
	 * sent.
	 */
	@DELETE("/users/sign_out.json")
	void signOut(@Query("device_token") String device_id, Callback<String> response);
	
	@GET("/car_make.json")
	void getCarBrands(@Query("auth_token") String authToken, Callback<String> response);
	
	@GET("/car_model.json")
	void getCarModels(@Query("auth_token") String authToken, @Query("car_model") String carModel, Callback<String> response);
	
	/**
	 * The id replaces {id} in the path, so id "42" requests /users/42.json; no token is attached.
	 */
	@GET("/users/{id}.json")
	void getUser(@Path("id") String id, Callback<String> response);
	
	/**
	 * The Java parameter is named id, but its value is sent as the "page" query parameter.
	 */
	@GET("/inbox.json")
	void getMessages(@Query("auth_token") String authToken, @Query("page") String id, Callback<String> response);
	
	@GET("/conversations/{id}.json")
	void getCurrentConversation(@Path("id") String conversation_id, @Query("auth_token") String authToken, Callback<String> response);
	
	/**
	 * The conversation id fills the path, the token is sent verbatim, and the message body is
	 * URL-encoded so free text survives.
	 */
	@FormUrlEncoded
	@POST("/conversations/{id}/message_create.json")
	void sendMessage(@Path("id") String conversation_id, @Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken, 
			@Field(value = "body", encodeName = false) String msgBody, Callback<String> response);
	
	/**
	 * Sends only the trip id and message body; no auth_token field is included.
	 */
	@FormUrlEncoded
	@POST("/trips/{trip_id}/conversations.json")
	void sendNewMessage(@Path("trip_id") String trip_id, @Field(value = "body", encodeName = false) String msgBody, Callback<String> response);
	
	@GET("/trips_view.json")
	void getRequests(@Query("auth_token") String authToken, Callback<String> response);
	
	@GET("/trips/{id}.json")
	void getTrip(@Path("id") String id, @Query("auth_token") String authToken, Callback<String> response);
	
	@GET("/users/{id}/user_reviews.json")
	void getUserReviews(@Path("id") String id, @Query("page") String page, @Query("auth_token") String authToken, Callback<String> response);
	
	/**
	 * Paging values are strings, so page "2" with per_page "10" yields
	 * ?page=2&per_page=10&auth_token=....
	 */
	@GET("/trips/user_trips.json")
	void getUserTrips(@Query("page") String page, @Query("per_page") String per_page, @Query("auth_token") String authToken, Callback<String> response);
	
	/**
	 * This call, ownerDeclineRequest and cancelRequest share one shape and differ only in the last
	 * path segment that names the action.
	 */
	@FormUrlEncoded
	@POST("/trips/{trip_id}/trip_custommers/{trip_request_id}/owner_accepted.json")
	void ownerAcceptRequest(@Path("trip_id") String trip_id, @Path("trip_request_id") String trip_request_id, 
			@Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken, Callback<String> response);
	
	@FormUrlEncoded
	@POST("/trips/{trip_id}/trip_custommers/{trip_request_id}/owner_declined.json")
	void ownerDeclineRequest(@Path("trip_id") String trip_id, @Path("trip_request_id") String trip_request_id, 
			@Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken, Callback<String> response);
	
	@FormUrlEncoded
	@POST("/trips/{trip_id}/trip_custommers/{trip_request_id}/cancel_request.json")
	void cancelRequest(@Path("trip_id") String trip_id, @Path("trip_request_id") String trip_request_id, 
			@Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken, Callback<String> response);
	
	@FormUrlEncoded
	@POST("/forums.json")
	void createForum(@Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken,
			@Field(value = "forum[body]", encodeName = false) String forumBody, Callback<String> response);
	
	/**
	 * The rating is sent verbatim, while description and feedback are URL-encoded because they may
	 * hold free text.
	 */
	@FormUrlEncoded
	@POST("/users/{user_id}/trip_custommers/{trip_custommer_id}/reviews.json")
	void createReview(@Path("user_id") String user_id, @Path("trip_custommer_id") String trip_custommer_id,
			@Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken, @Field(value = "review[rating]", encodeName = false, encodeValue = false) String rating,
			@Field(value = "review[description]", encodeName = false) String description,
			@Field(value = "review[feedback]", encodeName = false) String feedback, Callback<String> response);
	
	/**
	 * Both maps are flattened into the same form body after auth_token, so a key present in both
	 * maps is sent twice.
	 */
	@FormUrlEncoded
	@POST("/trips.json")
	void createTrips(@Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken, 
			@FieldMap Map<String, String> map, @FieldMap Map<String, String> optMap, Callback<String> response);
	
	@FormUrlEncoded
	@POST("/trips/{trip_id}/deactivate.json")
	void removeTrip(@Path("trip_id") String trip_id, @Field(value = "auth_token", encodeName = false, encodeValue = false) String authToken, Callback<String> response);
	
	/**
	 * Posts the terms flag and seat count verbatim under the trip's path, with no auth_token
	 * field.
	 */
	@FormUrlEncoded
	@POST("/trips/{trip_id}/trip_custommers.json")
	void sendRequest(@Path("trip_id") String trip_id, @Field(value = "trip_custommer[terms_accepted]", encodeName = false, encodeValue = false) String terms_accepted, 
			@Field(value = "trip_custommer[space_count]", encodeName = false, encodeValue = false) String space_count, Callback<String> response);
	
	@GET("/trips/{trip_id}/trip_custommers/{trip_custommer_id}.json")
	void getTripCustommer(@Path("trip_id") String trip_id, @Path("trip_custommer_id") String trip_custommer_id, @Query("auth_token") String authToken, Callback<String> response);
	
	/**
	 * Map entries are added after page and per_page, so {"city": "X"} with page "1" and per_page
	 * "10" produces ?page=1&per_page=10&city=X.
	 */
	@GET("/trips.json")
	void getTrips(@Query("page") String page, @Query("per_page") String per_page, @QueryMap Map<String, String> map, Callback<String> response);
	
	/**
	 * Same paging and filter-map shape as getTrips, aimed at the city trip listing.
	 */
	@GET("/trips/trips_city.json")
	void tripsCity(@Query("page") String page, @Query("per_page") String per_page, @QueryMap Map<String, String> map, Callback<String> response);
	
	/**
	 * Multipart PUT: the file is sent as the user[profile_image] part and the token as a separate
	 * auth_token part.
	 */
	@Multipart
    @PUT("/upload_profile_image.json")
    void uploadProfileImage(@Part("user[profile_image]") TypedFile file, @Part("auth_token") String authToken, Callback<String> response);
	
	/**
	 * A DELETE with no body; the user id fills the path and the token goes in the query string.
	 */
	@DELETE("/users/{id}/remove_profile_picture.json")
	void removeProfilePicture( @Path("id") String id, @Query("auth_token") String authToken, Callback<String> response);
	
}
