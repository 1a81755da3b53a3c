package com.brivebex.model.items;

/**
 * The other party of a trip request, the one AddReviewActivity reviews: the trip owner when the
 * current user is the passenger, otherwise the passenger.
 */
public class TripCustomer {

	private String tripId = null;
	private String tripRequestId = null;
	private String tripUserFirstName = null;
	private String tripUserId = null;

	public String getTripUserFirstName() {
		return tripUserFirstName;
	}

	public String getTripUserId() {
		return tripUserId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setTripRequestId(String tripRequestId) {
		this.tripRequestId = tripRequestId;
	}

	public void setTripUserFirstName(String tripUserFirstName) {
		this.tripUserFirstName = tripUserFirstName;
	}

	public void setTripUserId(String tripUserId) {
		this.tripUserId = tripUserId;
	}
}
