/*
 * Part of the backend replacement (see Backend): a trip offered by a driver, as the backend keeps
 * it.
 */
package backend;

import java.util.Date;

/**
 * One departure: a trip that repeats or comes back is kept as one Trip per departure, so each can
 * be found by its date and booked on its own. Kept in memory by the Store; blank optional fields
 * are null.
 */
final class Trip {

    final int id;
    final User owner;
    final Date createdAt = new Date();

    /** "new" while it takes requests; "deactivated" once its driver withdraws it. */
    String state = "new";

    /** The departure, a wall-clock time of the backend's zone (Trips.ZONE). */
    Date startTime;

    double startLat;
    double startLng;
    double endLat;
    double endLng;
    /** As the app sends them: "street,city" or "city". */
    String startLocation;
    String endLocation;
    String startLocality;
    String startRoute;
    String endLocality;
    String endRoute;

    /** Google's texts for the route, e.g. "120 km" and "1 hour 40 mins". */
    String distance;
    String duration;
    /** How long the driver waits, in minutes. */
    int waitMinutes;
    /** Whether the driver confirms each booking request himself (trip[approve]). */
    boolean approve;

    /** The seats offered, and the price of one, in drams. */
    int freeSpaces;
    int price;

    String carMake;
    String carModel;
    String carYear;
    String carNumber;

    boolean animalsNotAllowed;
    boolean smokingNotAllowed;
    boolean beverageNotAllowed;
    boolean foodNotAllowed;

    String description;

    Trip(int id, User owner) {
        this.id = id;
        this.owner = owner;
    }
}
