package com.brivebex.model;

import java.util.Date;

/**
 * One review of a user, built by Util.createReviewFromJson and shown by UserReviewsAdapter.
 */
public class Review {

	private String description = null;
	/**
	 * rating is a boxed Integer that starts null, so getRating().intValue() on a review whose
	 * rating was never set throws NullPointerException.
	 */
	private Integer rating = null;
	/**
	 * picturePath stays null when the JSON has no "picture_path".
	 */
	private String picturePath = null;
	private String firstName = null;
	private String lastName = null;
	/**
	 * createdAt stays null when "created_at" did not parse.
	 */
	private Date createdAt = null;

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getDescription() {
		return description;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public Integer getRating() {
		return rating;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}
}
