/*
 * Holds one trip record as a mutable bean that extends NavigatorObject, with one private field
 * plus a getter and setter for each value. Nothing is computed or validated: each setter stores
 * its argument as given and each getter returns the stored value. Callers may call the setters in
 * any order and read the values back later. Trip holds the same values, but some of its accessors
 * have different names, so copying between the two classes must map those names by hand.
 */
package com.brivebex.model;

import navigator.NavigatorObject;

public class MyTrip extends NavigatorObject {

	private String location = null;
	private String startTime = null;
	private String currency = null;
	/**
	 * Boxed Integer, unlike the double coordinates, so null means no price has been set yet.
	 * Assigning getPrice() to an int while it is still null throws NullPointerException during
	 * auto-unboxing.
	 */
	private Integer price = null;
	/**
	 * Kept as a String, so no number check happens here. A caller holding a numeric count must
	 * convert it before calling setFreeSpaces.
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
	/**
	 * All four rule flags start false, so a flag that was never set reads the same as one
	 * explicitly set to false.
	 */
	private boolean animalsNotAllowed = false;
	private boolean beverageNotAllowed = false;
	private boolean foodNotAllowed = false;
	private boolean smokingNotAllowed = false;
	/**
	 * The start and end points both default to the same coordinate pair, so a new object describes
	 * identical start and end points until the setters run. The field names mix styles:
	 * startLatitude is camelCase while the other three use underscores, and each accessor copies
	 * its field's spelling.
	 */
	private double startLatitude = 44.60622;
	private double start_longitude = 40.18330;
	private double end_latitude = 44.60622;
	private double end_longitude = 40.18330;
	private String startLocationLocality = null;
	private String endLocationLocality = null;
	private String startLocationRoute = null;
	private String endLocationRoute = null;
	/**
	 * Raw text with no checked set of values; null until setState is called.
	 */
	private String state = null;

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

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public String getEndLocationLocality() {
		return endLocationLocality;
	}

	public String getEndLocationRoute() {
		return endLocationRoute;
	}

	/**
	 * The underscore spelling follows the field. Trip's matching accessor is getEndLatitude, and
	 * the same applies to the end longitude.
	 */
	public double getEnd_latitude() {
		return end_latitude;
	}

	public double getEnd_longitude() {
		return end_longitude;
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

	public double getStart_longitude() {
		return start_longitude;
	}

	public String getState() {
		return state;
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

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndLocationLocality(String endLocationLocality) {
		this.endLocationLocality = endLocationLocality;
	}

	public void setEndLocationRoute(String endLocationRoute) {
		this.endLocationRoute = endLocationRoute;
	}

	public void setEnd_latitude(double end_latitude) {
		this.end_latitude = end_latitude;
	}

	public void setEnd_longitude(double end_longitude) {
		this.end_longitude = end_longitude;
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

	public void setState(String state) {
		this.state = state;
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
