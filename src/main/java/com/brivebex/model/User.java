package com.brivebex.model;

import io.realm.RealmObject;

/**
 * The signed-in user as stored in Realm. Util.createUserFromJson fills it from the "user" object
 * of a login or sign-up response, and MainActivity and EditProfile update the stored copy.
 * Every setter stores what it is given without checks.
 */
public class User extends RealmObject {

	private String lastName;
	private String userEmail;
	private String birthDate;
	private String token;
	private String userId;
	private String firstName;
	/**
	 * account stays null when the server sends a JSON null, and getAccount() == null then hides
	 * the account line in the drawer header.
	 */
	private Double account;
	private int accountId;
	private boolean is_verified;
	private String picturePath;
	/**
	 * uid is set only for a Facebook login; null means the user signed in by email.
	 */
	private String uid;
	private boolean emailVerified;

	public Double getAccount() {
		return account;
	}

	public int getAccountId() {
		return accountId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserId() {
		return userId;
	}

	public boolean is_verified() {
		return is_verified;
	}

	public void setAccount(Double account) {
		this.account = account;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setEmailVerified(boolean emailVerified) {
		this.emailVerified = emailVerified;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setIs_verified(boolean is_verified) {
		this.is_verified = is_verified;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
