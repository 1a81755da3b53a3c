/*
 * Part of the backend replacement (see Backend): a review one party of a ride request wrote about
 * the other.
 */
package backend;

import java.util.Date;

/**
 * Written through POST /users/{user_id}/trip_custommers/{id}/reviews.json (the requests area),
 * read through GET /users/{id}/user_reviews.json (MyPage). Kept in memory by the Store
 * (Store.reviews, oldest first).
 */
final class Review {

    final int id;
    /** Who wrote it, and whom it is about. */
    final User author;
    final User user;
    /** The ride request it is about. */
    final TripRequest request;
    final Date createdAt = new Date();

    /** Whole stars, 1 to 5. */
    int rating;
    String description;
    /** A remark for the service, not shown to the user. */
    String feedback;

    Review(int id, User author, User user, TripRequest request) {
        this.id = id;
        this.author = author;
        this.user = user;
        this.request = request;
    }
}
