/*
 * Part of the backend replacement (see Backend): the signed-in user's own page, the trips the user
 * offered and the reviews about a user (notes/jobs-and-apis.md §B1 rows 22, 23).
 */
package backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * My trips are the trips (one per departure, see Trip) as Trips answers them, with the state
 * Util.getStatus shows (§B1.4 MyTrip). Reviews come from Store.reviews, which the requests area
 * fills.
 */
final class MyPage {

    static final String USER_UNKNOWN = "Օգտատերը չի գտնվել";

    /** Rows a page when the call names no per_page (Kaminari's default). */
    static final int PER_PAGE = 25;

    private final Store store;
    private final Trips trips;

    MyPage(Server server, Trips trips) {
        this.store = server.store;
        this.trips = trips;
        server.route("GET", "/trips/user_trips.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                userTrips(call);
            }
        });
        server.route("GET", "/users/{id}/user_reviews.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                userReviews(call);
            }
        });
    }

    /**
     * GET /trips/user_trips.json?page&per_page: {"trips":[MyTrip], "total_count":n}, the signed-in
     * user's trips, the latest departure first; total_count counts them all.
     */
    private void userTrips(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        List<Trip> own = new ArrayList<>();
        for (Trip trip : store.trips.values()) {
            if (trip.owner == user) {
                own.add(trip);
            }
        }
        Collections.sort(own, new Comparator<Trip>() {
            public int compare(Trip a, Trip b) {
                int byTime = b.startTime.compareTo(a.startTime);
                return byTime != 0 ? byTime : b.id - a.id;
            }
        });
        List<Object> page = new ArrayList<>();
        for (Trip trip : page(call, own, 10)) {
            Map<String, Object> fields = trips.json(trip);
            fields.put("state", state(trip));
            page.add(fields);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("trips", page);
        body.put("total_count", own.size());
        call.json(200, body);
    }

    /**
     * A trip's state for its driver: "deactivated" once withdrawn; before it leaves "active" with
     * a passenger accepted, else "new"; after it "completed" if it took passengers, else
     * "trip_timeout".
     */
    private String state(Trip trip) {
        if (trip.state.equals("deactivated")) {
            return "deactivated";
        }
        boolean passengers = false;
        for (TripRequest request : store.requests.values()) {
            if (request.trip == trip && request.holdsSeats()) {
                passengers = true;
            }
        }
        if (trip.startTime.after(new Date())) {
            return passengers ? "active" : "new";
        }
        return passengers ? "completed" : "trip_timeout";
    }

    /**
     * GET /users/{id}/user_reviews.json?page: {"user_reviews":[...]}, the reviews about that user,
     * the newest first, each with its author's name and picture.
     */
    private void userReviews(Call call) throws IOException {
        User user;
        try {
            user = store.users.get(Integer.valueOf(call.param("id")));
        } catch (NumberFormatException e) {
            user = null;
        }
        if (user == null) {
            call.error(404, USER_UNKNOWN);
            return;
        }
        List<Review> about = new ArrayList<>();
        for (Review review : store.reviews) {
            if (review.user == user) {
                about.add(0, review);
            }
        }
        List<Object> reviews = new ArrayList<>();
        for (Review review : page(call, about, PER_PAGE)) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("description", review.description);
            fields.put("rating", review.rating);
            fields.put("picture_path", review.author.picturePath);
            fields.put("first_name", review.author.firstName);
            fields.put("last_name", review.author.lastName);
            fields.put("created_at", format("yyyy-MM-dd'T'HH:mm:ss'Z'", review.createdAt));
            reviews.add(fields);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("user_reviews", reviews);
        call.json(200, body);
    }

    /** The rows of page "page" (from 1) of "per_page" rows; past the end none. */
    private static <T> List<T> page(Call call, List<T> all, int perPage) {
        int size = number(call.text("per_page"), perPage);
        int first = (number(call.text("page"), 1) - 1) * size;
        return first >= all.size() ? new ArrayList<T>()
                : all.subList(first, Math.min(all.size(), first + size));
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Dates are written in UTC. */
    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
