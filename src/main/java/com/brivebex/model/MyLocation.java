package com.brivebex.model;

import navigator.NavigatorObject;

/**
 * A start or end point picked in SearchActivity. The title is the prompt of the field it belongs
 * to, which tells start from destination when the location comes back. The type tells the two
 * screens apart: 1 for the search in TripsActivity, 2 for StartEndPointFragment.
 */
public class MyLocation extends NavigatorObject {

	private String title;
	private int type;
	private String city = null;
	private String street = null;
	/**
	 * lat and lng are boxed and start null, so null means no point has been picked yet.
	 */
	private Double lat = null;
	private Double lng = null;

	/**
	 * A location of type 1.
	 */
	public MyLocation(String title) {
		this(title, 1);
	}

	public MyLocation(String title, int type) {
		this.title = title;
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public String getStreet() {
		return street;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
