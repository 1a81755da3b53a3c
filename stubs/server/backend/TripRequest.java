/*
 * Part of the backend replacement (see Backend): a ride request (the API's "trip_custommer"), a
 * passenger asking for seats on a trip.
 */
package backend;

import java.util.Date;

/**
 * Made by booking (Trips) in state "new"; the driver answers it and the passenger may cancel it.
 * The states are the app's: new, owner_accepted, owner_declined, cancelled_request, completed and
 * request_timeout. Kept in memory by the Store.
 */
final class TripRequest {

    final int id;
    final Trip trip;
    final User user;
    final int spaceCount;
    final Date createdAt = new Date();
    Date updatedAt = createdAt;
    String state = "new";

    TripRequest(int id, Trip trip, User user, int spaceCount) {
        this.id = id;
        this.trip = trip;
        this.user = user;
        this.spaceCount = spaceCount;
    }

    /** Whether its seats are held on the trip: once the driver accepted, until it is over. */
    boolean holdsSeats() {
        return state.equals("owner_accepted") || state.equals("completed");
    }

    /** Whether it still stands: waiting for the driver or accepted. */
    boolean isOpen() {
        return state.equals("new") || state.equals("owner_accepted");
    }
}
