/*
 * Part of the backend replacement (see Backend): trips. Offering a trip, finding trips by place
 * and date or by destination city, one trip, booking seats (a ride request) and posting to the
 * forum (notes/jobs-and-apis.md §B1 rows 21, 27, 29, 31, 33, 34).
 */
package backend;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Answers trips in the shape Util.createTrip reads (§B1.4, every required key present). Times are
 * wall-clock times of one zone, the one the app's device uses (it sends "d.M.yyyy H:m" and
 * day bounds with no real zone); here app and backend share the JVM's.
 */
final class Trips {

    static final String PHONE_NOT_VERIFIED = "Նախ հաստատեք ձեր հեռախոսահամարը";
    static final String TRIP_UNKNOWN = "Ուղևորությունը չի գտնվել";
    static final String START_BLANK = "Մեկնման կետը չի կարող դատարկ լինել";
    static final String END_BLANK = "Նպատակակետը չի կարող դատարկ լինել";
    static final String TIME_INVALID = "Մեկնման ժամանակն անվավեր է";
    static final String TIME_PAST = "Մեկնման ժամանակն արդեն անցել է";
    static final String PRICE_INVALID = "Գինն անվավեր է";
    static final String SEATS_INVALID = "Տեղերի թիվն անվավեր է";
    static final String CAR_BLANK = "Մեքենայի տվյալները չեն կարող դատարկ լինել";
    static final String FILTER_INVALID = "Որոնման պայմաններն անվավեր են";
    static final String FORUM_BLANK = "Հարցումը չի կարող դատարկ լինել";
    static final String OWN_TRIP = "Դուք չեք կարող ամրագրել ձեր սեփական ուղևորությունը";
    static final String TRIP_CLOSED = "Այս ուղևորությունն այլևս հասանելի չէ";
    static final String TERMS = "Պետք է ընդունել օգտագործման պայմանները";
    static final String NOT_ENOUGH_SEATS = "Այդքան ազատ տեղ չկա";
    static final String ALREADY_BOOKED = "Դուք արդեն ամրագրել եք այս ուղևորությունը";

    /** Where a place filter looks: within this distance of the point given. */
    static final double NEAR_METERS = 10000;
    /** The price colour: up to GREEN drams a km is cheap, up to ORANGE fair, above it dear. */
    static final double GREEN_PER_KM = 20;
    static final double ORANGE_PER_KM = 30;

    private final Store store;

    Trips(Server server) {
        this.store = server.store;
        server.route("POST", "/trips.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                create(call);
            }
        }, "auth_token");
        server.route("GET", "/trips.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                list(call);
            }
        });
        server.route("GET", "/trips/trips_city.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                list(call);
            }
        });
        server.route("GET", "/trips/{id}.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                show(call);
            }
        });
        server.route("POST", "/trips/{trip_id}/trip_custommers.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                book(call);
            }
        }, "trip_custommer[terms_accepted]", "trip_custommer[space_count]");
        server.route("POST", "/forums.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                post(call);
            }
        }, "auth_token");
    }

    /**
     * POST /trips.json: the draft of the add-trip pages (§B1.8). trip[start_time] is the first
     * departure; a trip that repeats adds trip[events_attributes][i][start]] (i from 1), and one
     * that comes back adds trip[events_attributes][i][end]], the time it leaves the destination
     * that day ("nil" stands for no time). Each departure is kept as its own trip.
     */
    private void create(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        if (!user.isVerified()) {
            call.error(403, PHONE_NOT_VERIFIED);
            return;
        }
        List<String> errors = new ArrayList<>();
        Double startLat = number(call, "trip[start_lat]");
        Double startLng = number(call, "trip[start_lng]");
        Double endLat = number(call, "trip[end_lat]");
        Double endLng = number(call, "trip[end_lng]");
        String startLocality = call.text("input[start_location][start_location_locality]");
        String endLocality = call.text("input[end_location][end_location_locality]");
        if (startLat == null || startLng == null || startLocality == null) {
            errors.add(START_BLANK);
        }
        if (endLat == null || endLng == null || endLocality == null) {
            errors.add(END_BLANK);
        }
        List<Date> departures = new ArrayList<>();
        List<Date> returns = new ArrayList<>();
        departures.add(time(call.text("trip[start_time]")));
        for (int i = 0; call.has(event(i, "start")) || call.has(event(i, "end")) || i == 0; i++) {
            if (call.has(event(i, "start")) && !"nil".equals(call.text(event(i, "start")))) {
                departures.add(time(call.text(event(i, "start"))));
            }
            if (call.has(event(i, "end")) && !"nil".equals(call.text(event(i, "end")))) {
                returns.add(time(call.text(event(i, "end"))));
            }
        }
        List<Date> all = new ArrayList<>(departures);
        all.addAll(returns);
        if (all.contains(null)) {
            errors.add(TIME_INVALID);
        } else {
            for (Date date : all) {
                if (date.before(new Date())) {
                    errors.add(TIME_PAST);
                    break;
                }
            }
        }
        Integer price = integer(call, "trip[price]");
        if (price == null || price < 0) {
            errors.add(PRICE_INVALID);
        }
        Integer seats = integer(call, "trip[free_spaces]");
        if (seats == null || seats < 1 || seats > 8) {
            errors.add(SEATS_INVALID);
        }
        if (call.text("car[make]") == null || call.text("car[model]") == null
                || call.text("car[model_year]") == null || call.text("car[car_number]") == null) {
            errors.add(CAR_BLANK);
        }
        if (!errors.isEmpty()) {
            call.errors(422, errors);
            return;
        }
        List<Object> made = new ArrayList<>();
        for (Date departure : departures) {
            Trip trip = newTrip(call, user, departure, price, seats);
            trip.startLat = startLat;
            trip.startLng = startLng;
            trip.endLat = endLat;
            trip.endLng = endLng;
            trip.startLocation = call.text("trip[start_location]");
            trip.endLocation = call.text("trip[end_location]");
            trip.startLocality = startLocality;
            trip.startRoute = call.text("input[start_location][start_location_route]");
            trip.endLocality = endLocality;
            trip.endRoute = call.text("input[end_location][end_location_route]");
            made.add(json(trip));
        }
        // The way back: the same road from the destination to the start.
        for (Date departure : returns) {
            Trip trip = newTrip(call, user, departure, price, seats);
            trip.startLat = endLat;
            trip.startLng = endLng;
            trip.endLat = startLat;
            trip.endLng = startLng;
            trip.startLocation = call.text("trip[end_location]");
            trip.endLocation = call.text("trip[start_location]");
            trip.startLocality = endLocality;
            trip.startRoute = call.text("input[end_location][end_location_route]");
            trip.endLocality = startLocality;
            trip.endRoute = call.text("input[start_location][start_location_route]");
            made.add(json(trip));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("trips", made);
        call.json(201, body);
    }

    private static String event(int i, String which) {
        return "trip[events_attributes][" + i + "][" + which + "]]";
    }

    /** A trip of the draft's car, price, seats, rules and text, leaving at departure. */
    private Trip newTrip(Call call, User user, Date departure, int price, int seats) {
        Trip trip = new Trip(store.trips.size() + 1, user);
        trip.startTime = departure;
        trip.price = price;
        trip.freeSpaces = seats;
        trip.distance = call.text("trip[distance]");
        trip.duration = call.text("trip[end_time]");
        Integer wait = integer(call, "trip[deflaction_time]");
        trip.waitMinutes = wait == null ? 15 : wait;
        trip.approve = "true".equals(call.text("trip[approve]"));
        trip.carMake = call.text("car[make]");
        trip.carModel = call.text("car[model]");
        trip.carYear = call.text("car[model_year]");
        trip.carNumber = call.text("car[car_number]");
        trip.animalsNotAllowed = "1".equals(call.text("car[animals_not_allowed]"));
        trip.smokingNotAllowed = "1".equals(call.text("car[smoking_not_allowed]"));
        trip.beverageNotAllowed = "1".equals(call.text("car[beverage_not_allowed]"));
        trip.foodNotAllowed = "1".equals(call.text("car[food_not_allowed]"));
        trip.description = call.text("trip[description]");
        store.trips.put(trip.id, trip);
        return trip;
    }

    /**
     * GET /trips.json and /trips/trips_city.json: the trips one can still book (not left yet, not
     * withdrawn, a seat free), soonest first, a page at a time (page from 1, per_page trips; past
     * the end an empty page). Filters, each optional: start_lat and start_lng, end_lat and end_lng
     * (within NEAR_METERS), dateFrom and dateTo (yyyy-M-dTHH:mm:ssZ, the departure between them).
     */
    private void list(Call call) throws IOException {
        Double startLat = number(call, "start_lat");
        Double startLng = number(call, "start_lng");
        Double endLat = number(call, "end_lat");
        Double endLng = number(call, "end_lng");
        Date from = call.text("dateFrom") == null ? null : parse("yyyy-M-d'T'H:m:s'Z'", call.text("dateFrom"));
        Date to = call.text("dateTo") == null ? null : parse("yyyy-M-d'T'H:m:s'Z'", call.text("dateTo"));
        Integer page = integer(call, "page");
        Integer perPage = integer(call, "per_page");
        if ((startLat == null) != (call.text("start_lat") == null) || (startLng == null) != (call.text("start_lng") == null)
                || (endLat == null) != (call.text("end_lat") == null) || (endLng == null) != (call.text("end_lng") == null)
                || (from == null) != (call.text("dateFrom") == null) || (to == null) != (call.text("dateTo") == null)
                || (page != null && page < 1) || (perPage != null && perPage < 1)) {
            List<String> errors = new ArrayList<>();
            errors.add(FILTER_INVALID);
            call.errors(422, errors);
            return;
        }
        List<Trip> found = new ArrayList<>();
        for (Trip trip : store.trips.values()) {
            if (!bookable(trip)
                    || startLat != null && startLng != null
                    && Google.meters(startLat, startLng, trip.startLat, trip.startLng) > NEAR_METERS
                    || endLat != null && endLng != null
                    && Google.meters(endLat, endLng, trip.endLat, trip.endLng) > NEAR_METERS
                    || from != null && trip.startTime.before(from)
                    || to != null && trip.startTime.after(to)) {
                continue;
            }
            found.add(trip);
        }
        Collections.sort(found, new Comparator<Trip>() {
            public int compare(Trip a, Trip b) {
                int byTime = a.startTime.compareTo(b.startTime);
                return byTime != 0 ? byTime : a.id - b.id;
            }
        });
        int size = perPage == null ? 10 : perPage;
        int first = ((page == null ? 1 : page) - 1) * size;
        List<Object> trips = new ArrayList<>();
        for (int i = first; i < found.size() && i < first + size; i++) {
            trips.add(json(found.get(i)));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("trips", trips);
        call.json(200, body);
    }

    /** Whether a passenger can still ask for a seat. */
    private boolean bookable(Trip trip) {
        return trip.state.equals("new") && trip.startTime.after(new Date()) && freeSpaces(trip) > 0;
    }

    /** GET /trips/{id}.json: one trip, whatever its state (a push may name it). */
    private void show(Call call) throws IOException {
        Trip trip = trip(call.param("id"));
        if (trip == null) {
            call.error(404, TRIP_UNKNOWN);
            return;
        }
        call.json(200, json(trip));
    }

    /**
     * POST /trips/{trip_id}/trip_custommers.json: asks for space_count seats on another driver's
     * trip that can still be booked, the terms accepted; at most one open request a trip. The app
     * sends no auth_token here, so the session cookie names the user. The request waits in state
     * "new" for the driver.
     */
    private void book(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        if (!user.isVerified()) {
            call.error(403, PHONE_NOT_VERIFIED);
            return;
        }
        Trip trip = trip(call.param("trip_id"));
        if (trip == null) {
            call.error(404, TRIP_UNKNOWN);
            return;
        }
        String terms = call.text("trip_custommer[terms_accepted]");
        Integer seats = integer(call, "trip_custommer[space_count]");
        String error = null;
        if (trip.owner == user) {
            error = OWN_TRIP;
        } else if (!bookable(trip)) {
            error = TRIP_CLOSED;
        } else if (!"1".equals(terms) && !"true".equals(terms)) {
            error = TERMS;
        } else if (seats == null || seats < 1) {
            error = SEATS_INVALID;
        } else if (seats > freeSpaces(trip)) {
            error = NOT_ENOUGH_SEATS;
        } else {
            for (TripRequest request : store.requests.values()) {
                if (request.trip == trip && request.user == user && request.isOpen()) {
                    error = ALREADY_BOOKED;
                }
            }
        }
        if (error != null) {
            call.error(422, error);
            return;
        }
        TripRequest request = new TripRequest(store.requests.size() + 1, trip, user, seats);
        store.requests.put(request.id, request);
        // The request's conversation between the passenger and the driver, empty until either writes.
        Messages.open(store, trip, user);
        Pushes.booked(store, request);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("trip_request_id", request.id);
        fields.put("trip_id", trip.id);
        fields.put("state", request.state);
        fields.put("space_count", request.spaceCount);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("trip_custommer", fields);
        call.json(201, body);
    }

    /** POST /forums.json: a post asking for a ride, from a verified user. */
    private void post(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        if (!user.isVerified()) {
            call.error(403, PHONE_NOT_VERIFIED);
            return;
        }
        String text = call.text("forum[body]");
        if (text == null) {
            call.error(422, FORUM_BLANK);
            return;
        }
        Forum forum = new Forum(store.forums.size() + 1, user, text);
        store.forums.add(forum);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", forum.id);
        fields.put("user_id", user.id);
        fields.put("body", forum.body);
        fields.put("created_at", format("yyyy-MM-dd'T'HH:mm:ss'Z'", forum.createdAt));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("forum", fields);
        call.json(201, body);
    }

    private Trip trip(String id) {
        try {
            return store.trips.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The seats offered less those of the requests the driver accepted. */
    int freeSpaces(Trip trip) {
        int free = trip.freeSpaces;
        for (TripRequest request : store.requests.values()) {
            if (request.trip == trip && request.holdsSeats()) {
                free -= request.spaceCount;
            }
        }
        return Math.max(free, 0);
    }

    /** §B1.4: a trip as Util.createTrip reads it. */
    Map<String, Object> json(Trip trip) {
        User owner = trip.owner;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("trip_id", trip.id);
        fields.put("trip_owner_id", owner.id);
        fields.put("location", trip.startLocality + " - " + trip.endLocality);
        fields.put("price", trip.price);
        fields.put("coast_color", color(trip));
        fields.put("start_time", format("dd.MM.yyyy HH:mm", trip.startTime));
        fields.put("time", format("HH:mm", trip.startTime));
        fields.put("only_date", format("dd.MM.yyyy", trip.startTime));
        fields.put("total_free_spaces", freeSpaces(trip));
        fields.put("display_name", owner.firstName + " " + owner.lastName);
        fields.put("age", age(owner));
        if (owner.picturePath != null) {
            fields.put("trip_owner_picture_url", owner.picturePath);
        }
        fields.put("rating", Requests.rating(store, owner));
        fields.put("car", trip.carMake + " " + trip.carModel);
        fields.put("description", trip.description == null ? "" : trip.description);
        fields.put("animals_not_allowed", trip.animalsNotAllowed);
        fields.put("beverage_not_allowed", trip.beverageNotAllowed);
        fields.put("food_not_allowed", trip.foodNotAllowed);
        fields.put("smoking_not_allowed", trip.smokingNotAllowed);
        fields.put("start_lat", trip.startLat);
        fields.put("start_lng", trip.startLng);
        fields.put("end_lat", trip.endLat);
        fields.put("end_lng", trip.endLng);
        // The app shows these texts as they come, so a missing street is an empty text.
        fields.put("start_location_locality", trip.startLocality);
        fields.put("start_location_route", trip.startRoute == null ? "" : trip.startRoute);
        fields.put("end_location_locality", trip.endLocality);
        fields.put("end_location_route", trip.endRoute == null ? "" : trip.endRoute);
        return fields;
    }

    /** The price of a seat against the length of the way, straight from start to end. */
    private static String color(Trip trip) {
        double km = Math.max(1, Google.meters(trip.startLat, trip.startLng, trip.endLat, trip.endLng) / 1000);
        double perKm = trip.price / km;
        return perKm <= GREEN_PER_KM ? "green" : perKm <= ORANGE_PER_KM ? "orange" : "red";
    }

    /** The owner's age in whole years as text, or null without a birth date. */
    private static String age(User user) {
        Date born = user.birthDate == null ? null : parse("yyyy-MM-dd", user.birthDate);
        if (born == null) {
            return null;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(born);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        return String.valueOf(years);
    }

    /** The app's "d.M.yyyy H:m" (also "dd.MM.yyyy HH:mm"), or null. */
    private static Date time(String text) {
        return text == null ? null : parse("d.M.yyyy H:m", text);
    }

    private static Double number(Call call, String name) {
        try {
            return call.text(name) == null ? null : Double.valueOf(call.text(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer integer(Call call, String name) {
        try {
            return call.text(name) == null ? null : Integer.valueOf(call.text(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parse(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getDefault());
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    /** A post to the forum. */
    static final class Forum {
        final int id;
        final User user;
        final String body;
        final Date createdAt = new Date();

        Forum(int id, User user, String body) {
            this.id = id;
            this.user = user;
            this.body = body;
        }
    }
}
