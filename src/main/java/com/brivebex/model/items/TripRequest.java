package com.brivebex.model.items;

import com.brivebex.model.RequestReponse;

/**
 * One row of the driver's request list: a trip header (item type 0) or one request for that trip
 * (item type 1). It reads through to the wrapped response objects and copies nothing, so a
 * setState here changes the request object itself.
 */
public class TripRequest {

	private int itemType;
	/**
	 * request is null for a header row, whose request getters answer null (0, false), as the
	 * row's option sheet expects of a row with no state.
	 */
	private RequestReponse.Trip_requests request;
	private RequestReponse.Trip_owner owner;

	public TripRequest(int itemType, RequestReponse.Trip_requests request, RequestReponse.Trip_owner owner) {
		this.itemType = itemType;
		this.request = request;
		this.owner = owner;
	}

	public int getItemType() {
		return itemType;
	}

	public String getLocation() {
		return owner.getLocation();
	}

	public String getStart_time() {
		return owner.getStart_time();
	}

	public String getTrip_id() {
		return owner.getTrip_id();
	}

	public String getConversation_id() {
		return request == null ? null : request.getConversation_id();
	}

	public int getSpace_count() {
		return request == null ? 0 : request.getSpace_count();
	}

	public String getState() {
		return request == null ? null : request.getState();
	}

	public String getTrip_request_id() {
		return request == null ? null : request.getTrip_request_id();
	}

	public String getTrip_user_first_name() {
		return request == null ? null : request.getTrip_user_first_name();
	}

	public String getTrip_user_id() {
		return request == null ? null : request.getTrip_user_id();
	}

	public String getTrip_user_phone() {
		return request == null ? null : request.getTrip_user_phone();
	}

	public String getTrip_user_picture_url() {
		return request == null ? null : request.getTrip_user_picture_url();
	}

	public boolean isOwnerCanAddUserReview() {
		return request != null && request.isOwnerCanAddUserReview();
	}

	public void setOwnerCanAddUserReview(boolean ownerCanAddUserReview) {
		request.setOwnerCanAddUserReview(ownerCanAddUserReview);
	}

	public void setState(String state) {
		request.setState(state);
	}
}
