package com.brivebex.model.extras;

import navigator.NavigatorObject;

/**
 * What SendMessageActivity needs to write to a trip's owner: the trip id and the owner's name.
 */
public class MessageExtra extends NavigatorObject {

	private String tripId;
	private String nameLastName;

	public MessageExtra(String tripId, String nameLastName) {
		this.tripId = tripId;
		this.nameLastName = nameLastName;
	}

	public String getNameLastName() {
		return nameLastName;
	}

	public String getTripId() {
		return tripId;
	}
}
