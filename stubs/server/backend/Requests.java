/*
 * Part of the backend replacement (see Backend): ride requests seen from both sides. The requests
 * tab (my trips with their requests, my own requests), the driver accepting or declining, the
 * passenger cancelling, and the reviews the two write about each other
 * (notes/jobs-and-apis.md §B1 rows 20, 24-26, 28, 32).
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Builds on the requests booking makes (Trips, state "new"). The driver of the trip accepts or
 * declines a request that waits; its passenger cancels one that still stands. Once the trip has
 * left, a request still waiting times out and an accepted one is completed, and both riders are
 * then asked by push to review each other. Each may review the other once a request, from the
 * time the driver accepted it. Phone numbers are given only to riders whose request was accepted.
 */
final class Requests {

    static final String REQUEST_UNKNOWN = "Հայտը չի գտնվել";
    static final String NOT_WAITING = "Հայտն այլևս պատասխանի չի սպասում";
    static final String NOT_OPEN = "Հայտն արդեն փակված է";
    static final String ACCEPTED = "Հայտն ընդունված է";
    static final String DECLINED = "Հայտը մերժված է";
    static final String CANCELLED = "Հայտը չեղարկված է";
    static final String NOT_YET = "Կարծիք կարելի է գրել միայն ընդունված հայտից հետո";
    static final String REVIEWED = "Դուք արդեն գրել եք ձեր կարծիքն այս ուղևորության մասին";
    static final String RATING_INVALID = "Գնահատականը պետք է լինի 1-ից 5 աստղ";
    static final String DESCRIPTION_BLANK = "Կարծիքը չի կարող դատարկ լինել";

    /** The prices are in drams. */
    static final String CURRENCY = "AMD";

    private final Store store;
    private final Trips trips;

    Requests(Server server, Trips trips) {
        this.store = server.store;
        this.trips = trips;
        server.route("GET", "/trips_view.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                view(call);
            }
        });
        server.route("POST", "/trips/{trip_id}/trip_custommers/{id}/owner_accepted.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                accept(call);
            }
        }, "auth_token");
        server.route("POST", "/trips/{trip_id}/trip_custommers/{id}/owner_declined.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                decline(call);
            }
        }, "auth_token");
        server.route("POST", "/trips/{trip_id}/trip_custommers/{id}/cancel_request.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                cancel(call);
            }
        }, "auth_token");
        server.route("GET", "/trips/{trip_id}/trip_custommers/{id}.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                show(call);
            }
        });
        server.route("POST", "/users/{user_id}/trip_custommers/{id}/reviews.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                review(call);
            }
        }, "auth_token", "review[rating]");
        // Trips leave whether anyone calls or not: once a minute, as a scheduled job would.
        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "backend-requests");
                thread.setDaemon(true);
                return thread;
            }
        });
        clock.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                synchronized (store) {
                    settle();
                }
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * GET /trips_view.json (§B1.5): trip_owner, the user's trips, the latest departure first, each
     * with its requests, oldest first; trip_user, the user's own requests, the newest first. A side
     * with none is null, which the app shows as its empty view.
     */
    private void view(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        settle();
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
        List<Object> owner = new ArrayList<>();
        for (Trip trip : own) {
            List<Object> requests = new ArrayList<>();
            for (TripRequest request : store.requests.values()) {
                if (request.trip == trip) {
                    requests.add(ownerRow(request));
                }
            }
            Map<String, Object> fields = trips.json(trip);
            fields.put("currency", CURRENCY);
            fields.put("created_at", format(trip.createdAt));
            fields.put("updated_at", format(trip.createdAt));
            fields.put("trip_requests", requests);
            owner.add(fields);
        }
        List<Object> passenger = new ArrayList<>();
        for (TripRequest request : store.requests.values()) {
            if (request.user == user) {
                passenger.add(0, userRow(request));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("trip_owner", owner.isEmpty() ? null : owner);
        body.put("trip_user", passenger.isEmpty() ? null : passenger);
        call.json(200, body);
    }

    /** A request on the driver's trip, with its passenger. */
    private Map<String, Object> ownerRow(TripRequest request) {
        User passenger = request.user;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("trip_request_id", request.id);
        fields.put("state", request.state);
        fields.put("space_count", request.spaceCount);
        fields.put("conversation_id", conversation(request));
        fields.put("trip_user_id", passenger.id);
        fields.put("trip_user_first_name", passenger.firstName);
        fields.put("trip_user_last_name", passenger.lastName);
        fields.put("trip_user_phone", phone(request, passenger));
        fields.put("trip_user_picture_url", passenger.picturePath);
        fields.put("owner_can_add_user_review", canReview(request, request.trip.owner));
        return fields;
    }

    /** The passenger's own request, with the trip and its driver. */
    private Map<String, Object> userRow(TripRequest request) {
        User driver = request.trip.owner;
        Map<String, Object> fields = trips.json(request.trip);
        fields.put("trip_request_id", request.id);
        fields.put("state", request.state);
        fields.put("space_count", request.spaceCount);
        fields.put("conversation_id", conversation(request));
        fields.put("trip_owner_first_name", driver.firstName);
        fields.put("trip_owner_last_name", driver.lastName);
        fields.put("trip_owner_picture_url", driver.picturePath);
        fields.put("trip_owner_avg_response_rate", 0);
        fields.put("trip_user_phone", phone(request, driver));
        fields.put("currency", CURRENCY);
        fields.put("created_at", format(request.createdAt));
        fields.put("updated_at", format(request.updatedAt));
        fields.put("user_can_add_owner_review", canReview(request, request.user));
        return fields;
    }

    /** POST .../owner_accepted.json: the driver takes a waiting request, if its seats are still free. */
    private void accept(Call call) throws IOException {
        User user = call.signedIn();
        TripRequest request = user == null ? null : request(call, user, true);
        if (request == null) {
            return;
        }
        if (!request.state.equals("new")) {
            call.error(422, NOT_WAITING);
            return;
        }
        if (request.spaceCount > trips.freeSpaces(request.trip)) {
            call.error(422, Trips.NOT_ENOUGH_SEATS);
            return;
        }
        change(call, request, "owner_accepted", ACCEPTED);
    }

    /** POST .../owner_declined.json: the driver turns down a waiting request. */
    private void decline(Call call) throws IOException {
        User user = call.signedIn();
        TripRequest request = user == null ? null : request(call, user, true);
        if (request == null) {
            return;
        }
        if (!request.state.equals("new")) {
            call.error(422, NOT_WAITING);
            return;
        }
        change(call, request, "owner_declined", DECLINED);
    }

    /** POST .../cancel_request.json: the passenger withdraws a request that still stands. */
    private void cancel(Call call) throws IOException {
        User user = call.signedIn();
        TripRequest request = user == null ? null : request(call, user, false);
        if (request == null) {
            return;
        }
        if (!request.isOpen()) {
            call.error(422, NOT_OPEN);
            return;
        }
        change(call, request, "cancelled_request", CANCELLED);
    }

    private void change(Call call, TripRequest request, String state, String message) throws IOException {
        request.state = state;
        request.updatedAt = new Date();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", message);
        body.put("state", state);
        call.json(200, body);
    }

    /**
     * The request of the path (trip_id and id), after settle; null after answering if there is
     * none, or if the user is not its driver (byDriver) or its passenger.
     */
    private TripRequest request(Call call, User user, boolean byDriver) throws IOException {
        settle();
        TripRequest request = request(call.param("id"));
        if (request == null || !String.valueOf(request.trip.id).equals(call.param("trip_id"))) {
            call.error(404, REQUEST_UNKNOWN);
            return null;
        }
        if ((byDriver ? request.trip.owner : request.user) != user) {
            call.error(403, Accounts.FORBIDDEN);
            return null;
        }
        return request;
    }

    /**
     * GET /trips/{trip_id}/trip_custommers/{id}.json: who the two riders of a request are, for
     * either of them (AddReviewActivity reviews the other).
     */
    private void show(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        TripRequest request = request(call.param("id"));
        if (request == null || !String.valueOf(request.trip.id).equals(call.param("trip_id"))) {
            call.error(404, REQUEST_UNKNOWN);
            return;
        }
        User driver = request.trip.owner;
        if (user != driver && user != request.user) {
            call.error(403, Accounts.FORBIDDEN);
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("trip_id", request.trip.id);
        body.put("trip_request_id", request.id);
        body.put("trip_owner_id", driver.id);
        body.put("display_name", driver.firstName + " " + driver.lastName);
        body.put("trip_user_id", request.user.id);
        body.put("trip_user_name", request.user.firstName + " " + request.user.lastName);
        call.json(200, body);
    }

    /**
     * POST /users/{user_id}/trip_custommers/{id}/reviews.json: one rider of the request reviews the
     * other (user_id): review[rating] whole stars 1 to 5 (sent as "4.0"), review[description]
     * shown with the review, review[feedback] for the service only.
     */
    private void review(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        settle();
        TripRequest request = request(call.param("id"));
        if (request == null) {
            call.error(404, REQUEST_UNKNOWN);
            return;
        }
        User driver = request.trip.owner;
        User other = user == driver ? request.user : user == request.user ? driver : null;
        if (other == null || !String.valueOf(other.id).equals(call.param("user_id"))) {
            call.error(403, Accounts.FORBIDDEN);
            return;
        }
        if (!request.holdsSeats()) {
            call.error(422, NOT_YET);
            return;
        }
        if (!canReview(request, user)) {
            call.error(422, REVIEWED);
            return;
        }
        Double stars;
        try {
            stars = call.text("review[rating]") == null ? null : Double.valueOf(call.text("review[rating]"));
        } catch (NumberFormatException e) {
            stars = null;
        }
        List<String> errors = new ArrayList<>();
        if (stars == null || stars != Math.rint(stars) || stars < 1 || stars > 5) {
            errors.add(RATING_INVALID);
        }
        if (call.text("review[description]") == null) {
            errors.add(DESCRIPTION_BLANK);
        }
        if (!errors.isEmpty()) {
            call.errors(422, errors);
            return;
        }
        Review review = new Review(store.reviews.size() + 1, user, other, request);
        review.rating = stars.intValue();
        review.description = call.text("review[description]");
        review.feedback = call.text("review[feedback]");
        store.reviews.add(review);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", review.id);
        fields.put("user_id", other.id);
        fields.put("rating", review.rating);
        fields.put("description", review.description);
        fields.put("created_at", format(review.createdAt));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("review", fields);
        call.json(201, body);
    }

    /**
     * Requests whose trip has left: one still waiting times out; an accepted one is completed, and
     * both riders get a push asking them to review the other.
     */
    private void settle() {
        Date now = new Date();
        for (TripRequest request : store.requests.values()) {
            if (request.trip.startTime.after(now)) {
                continue;
            }
            if (request.state.equals("new")) {
                request.state = "request_timeout";
                request.updatedAt = now;
            } else if (request.state.equals("owner_accepted")) {
                request.state = "completed";
                request.updatedAt = now;
                Pushes.review(store, request.user, request.trip.owner, request);
                Pushes.review(store, request.trip.owner, request.user, request);
            }
        }
    }

    /** Whether the rider may still review the other: the request was accepted, and not yet reviewed by them. */
    private boolean canReview(TripRequest request, User author) {
        if (!request.holdsSeats()) {
            return false;
        }
        for (Review review : store.reviews) {
            if (review.request == request && review.author == author) {
                return false;
            }
        }
        return true;
    }

    /**
     * The user's average rating from the reviews about them, to one decimal; null with none
     * (the public profile and the trips show it).
     */
    static Double rating(Store store, User user) {
        int count = 0;
        int sum = 0;
        for (Review review : store.reviews) {
            if (review.user == user) {
                count++;
                sum += review.rating;
            }
        }
        return count == 0 ? null : Math.round(10.0 * sum / count) / 10.0;
    }

    /** The conversation between the passenger and the driver about the trip (Messages), begun at the latest by the booking. */
    private Integer conversation(TripRequest request) {
        for (Conversation conversation : store.conversations.values()) {
            if (conversation.trip == request.trip && conversation.starter == request.user) {
                return conversation.id;
            }
        }
        return null;
    }

    /** The rider's verified number once the request was accepted, without its "+" (the app dials "+" and it); else null. */
    private static String phone(TripRequest request, User rider) {
        if (!request.holdsSeats() || !rider.phoneVerified || rider.phone == null) {
            return null;
        }
        return rider.phone.startsWith("+") ? rider.phone.substring(1) : rider.phone;
    }

    private TripRequest request(String id) {
        try {
            return store.requests.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Dates are written in UTC. */
    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
