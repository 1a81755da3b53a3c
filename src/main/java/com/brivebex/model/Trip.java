/*
 * Holds one trip as a mutable bean that extends NavigatorObject, with a private field, a getter
 * and a setter per value, and no validation or derived state. Each setter stores its argument
 * unchanged and each getter returns it, so callers may fill fields in any order and read them back
 * later. Fields left unset keep their initial values: null for object fields, false for the flags,
 * 0 for rating, and one shared pair for the coordinates.
 */
package com.brivebex.model;

import navigator.NavigatorObject;

/**
 * Trip holds the same fields as MyTrip plus coastColor, date, time and rating. The two classes
 * share no code beyond extending NavigatorObject, so a field added to one does not appear in the other.
 */
public class Trip extends NavigatorObject {

	private String location = null;
	private String startTime = null;
	private String currency = null;
	/**
	 * Boxed Integer, so null means no price. Unboxing getPrice() into an int while it is null
	 * throws NullPointerException.
	 */
	private Integer price = null;
	/**
	 * Stored as text; callers must convert numeric counts themselves, because no parsing happens
	 * here.
	 */
	private String freeSpaces = null;
	private String description = null;
	private String createdAt = null;
	private String updatedAt = null;
	private String userName = null;
	private String profilePicture = null;
	private String avgResponseTime = null;
	private String avgResponseRate = null;
	private String tripId = null;
	private String age = null;
	private String car = null;
	private String userId = null;
	private boolean animalsNotAllowed = false;
	private boolean beverageNotAllowed = false;
	private boolean foodNotAllowed = false;
	private boolean smokingNotAllowed = false;
	/**
	 * Unlike most of its neighbours it has no initializer, but as an object field it still starts
	 * null. Only this field, date and time are declared this way.
	 */
	private String coastColor;
	/**
	 * Start and end share one default coordinate pair, so until the setters run the start and end
	 * points are identical. Here the end fields are camelCase, while MyTrip names them
	 * end_latitude and end_longitude; start_longitude keeps its underscore in both classes.
	 */
	private double startLatitude = 44.60622;
	private double start_longitude = 40.18330;
	private double endLatitude = 44.60622;
	private double endLongitude = 40.18330;
	private String startLocationLocality = null;
	private String endLocationLocality = null;
	private String startLocationRoute = null;
	private String endLocationRoute = null;
	private String date;
	private String time;
	/**
	 * The value 0 also serves as the value before any setRating call, so an unrated trip and a
	 * trip rated 0 read the same.
	 */
	private float rating = 0f;

	public String getAge() {
		return age;
	}

	public String getAvgResponseRate() {
		return avgResponseRate;
	}

	public String getAvgResponseTime() {
		return avgResponseTime;
	}

	public String getCar() {
		return car;
	}

	public String getCoastColor() {
		return coastColor;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Named after the camelCase field; MyTrip's equivalent is getEnd_latitude.
	 */
	public double getEndLatitude() {
		return endLatitude;
	}

	public String getEndLocationLocality() {
		return endLocationLocality;
	}

	public String getEndLocationRoute() {
		return endLocationRoute;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public String getFreeSpaces() {
		return freeSpaces;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * May return null, as described on the field.
	 */
	public Integer getPrice() {
		return price;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	public float getRating() {
		return rating;
	}

	public double getStartLatitude() {
		return startLatitude;
	}

	public String getStartLocationLocality() {
		return startLocationLocality;
	}

	public String getStartLocationRoute() {
		return startLocationRoute;
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * Keeps the field's underscore spelling, the same as in MyTrip.
	 */
	public double getStart_longitude() {
		return start_longitude;
	}

	public String getTime() {
		return time;
	}

	public String getTripId() {
		return tripId;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isAnimalsNotAllowed() {
		return animalsNotAllowed;
	}

	public boolean isBeverageNotAllowed() {
		return beverageNotAllowed;
	}

	public boolean isFoodNotAllowed() {
		return foodNotAllowed;
	}

	public boolean isSmokingNotAllowed() {
		return smokingNotAllowed;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAnimalsNotAllowed(boolean animalsNotAllowed) {
		this.animalsNotAllowed = animalsNotAllowed;
	}

	public void setAvgResponseRate(String avgResponseRate) {
		this.avgResponseRate = avgResponseRate;
	}

	public void setAvgResponseTime(String avgResponseTime) {
		this.avgResponseTime = avgResponseTime;
	}

	public void setBeverageNotAllowed(boolean beverageNotAllowed) {
		this.beverageNotAllowed = beverageNotAllowed;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public void setCoastColor(String coastColor) {
		this.coastColor = coastColor;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndLatitude(double endLatitude) {
		this.endLatitude = endLatitude;
	}

	public void setEndLocationLocality(String endLocationLocality) {
		this.endLocationLocality = endLocationLocality;
	}

	public void setEndLocationRoute(String endLocationRoute) {
		this.endLocationRoute = endLocationRoute;
	}

	public void setEndLongitude(double endLongitude) {
		this.endLongitude = endLongitude;
	}

	public void setFoodNotAllowed(boolean foodNotAllowed) {
		this.foodNotAllowed = foodNotAllowed;
	}

	public void setFreeSpaces(String freeSpaces) {
		this.freeSpaces = freeSpaces;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Accepts null, which returns the price to its initial unset state.
	 */
	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	/**
	 * Any float is stored, including negative values and NaN; no range is enforced here.
	 */
	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setSmokingNotAllowed(boolean smokingNotAllowed) {
		this.smokingNotAllowed = smokingNotAllowed;
	}

	public void setStartLatitude(double startLatitude) {
		this.startLatitude = startLatitude;
	}

	public void setStartLocationLocality(String startLocationLocality) {
		this.startLocationLocality = startLocationLocality;
	}

	public void setStartLocationRoute(String startLocationRoute) {
		this.startLocationRoute = startLocationRoute;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStart_longitude(double start_longitude) {
		this.start_longitude = start_longitude;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
