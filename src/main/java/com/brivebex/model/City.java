package com.brivebex.model;

import navigator.NavigatorObject;

/**
 * A destination city of the home grid: its picture and the coordinates TripsCityListActivity
 * searches trips by. The values are fixed by the constructor.
 */
public class City extends NavigatorObject {

	private int imageRes;
	private String name;
	private double latitude;
	private double longitude;

	public City(int imageRes, String name, double latitude, double longitude) {
		this.imageRes = imageRes;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getImageRes() {
		return imageRes;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}
}
