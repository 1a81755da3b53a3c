/*
 * Part of the backend replacement (see Backend): Google's web APIs the app fetches itself, which
 * cannot be had here (notes/jobs-and-apis.md §B1.9). The Directions API
 * (https://maps.googleapis.com/maps/api/directions/json) and the Static Maps API
 * (http://maps.google.com/maps/api/staticmap); stubs/hosts maps both names to the server.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Directions answers a route straight from origin to destination (both "lat,lng"): its length
 * is the great-circle distance, its time that length at AVERAGE_SPEED, in the JSON shape of
 * Google's answer that DirectionsJSONParser reads. Static Maps answers a plain image of the size
 * asked for, with no map on it.
 */
final class Google {

    /** km/h, for the duration of a route. */
    static final double AVERAGE_SPEED = 60;
    static final double EARTH_RADIUS = 6371000;
    /** The largest side Static Maps draws (without scale). */
    static final int MAX_SIZE = 640;

    Google(Server server) {
        server.route("GET", "/maps/api/directions/json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                directions(call);
            }
        });
        server.route("GET", "/maps/api/staticmap", new Server.Handler() {
            public void handle(Call call) throws IOException {
                staticMap(call);
            }
        });
    }

    /** The great-circle distance between two points, in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /**
     * GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng: status OK and one route
     * of one leg and one step; INVALID_REQUEST without both, NOT_FOUND for a place that is not a
     * point (Google would geocode an address; nothing here can).
     */
    private void directions(Call call) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        List<Object> routes = new ArrayList<>();
        body.put("routes", routes);
        if (call.text("origin") == null || call.text("destination") == null) {
            body.put("status", "INVALID_REQUEST");
            call.json(200, body);
            return;
        }
        double[] origin = point(call.text("origin"));
        double[] destination = point(call.text("destination"));
        if (origin == null || destination == null) {
            body.put("status", "NOT_FOUND");
            call.json(200, body);
            return;
        }
        long meters = Math.round(meters(origin[0], origin[1], destination[0], destination[1]));
        long seconds = Math.round(meters / (AVERAGE_SPEED / 3.6));
        String points = encode(origin) + encode(destination, origin);

        Map<String, Object> step = new LinkedHashMap<>();
        step.put("distance", value(distanceText(meters), meters));
        step.put("duration", value(durationText(seconds), seconds));
        step.put("start_location", location(origin));
        step.put("end_location", location(destination));
        step.put("polyline", polyline(points));
        step.put("travel_mode", "DRIVING");
        List<Object> steps = new ArrayList<>();
        steps.add(step);

        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("distance", value(distanceText(meters), meters));
        leg.put("duration", value(durationText(seconds), seconds));
        leg.put("start_location", location(origin));
        leg.put("end_location", location(destination));
        leg.put("steps", steps);
        List<Object> legs = new ArrayList<>();
        legs.add(leg);

        Map<String, Object> bounds = new LinkedHashMap<>();
        bounds.put("northeast", location(new double[]{Math.max(origin[0], destination[0]),
                Math.max(origin[1], destination[1])}));
        bounds.put("southwest", location(new double[]{Math.min(origin[0], destination[0]),
                Math.min(origin[1], destination[1])}));
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("bounds", bounds);
        route.put("legs", legs);
        route.put("overview_polyline", polyline(points));
        route.put("summary", "");
        route.put("warnings", new ArrayList<Object>());
        routes.add(route);
        body.put("status", "OK");
        call.json(200, body);
    }

    /** GET /maps/api/staticmap?size=WxH: a plain PNG, 512x512 when no size is given. */
    private void staticMap(Call call) throws IOException {
        int width = 512;
        int height = 512;
        String size = call.text("size");
        if (size != null) {
            String[] sides = size.split("x");
            try {
                width = Integer.parseInt(sides[0]);
                height = Integer.parseInt(sides[1]);
            } catch (RuntimeException e) {
                width = 0;
            }
        }
        if (width < 1 || height < 1 || width > MAX_SIZE || height > MAX_SIZE) {
            call.send(400, "text/plain; charset=utf-8", "Invalid request. Invalid 'size' parameter.".getBytes(Call.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE9E5DC));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.send(200, "image/png", png.toByteArray());
    }

    /** "lat,lng" as {lat, lng}, or null. */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        try {
            double[] point = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return Math.abs(point[0]) <= 90 && Math.abs(point[1]) <= 180 ? point : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Google's texts: "850 m", "12.5 km", "120 km". */
    static String distanceText(long meters) {
        if (meters < 1000) {
            return Math.max(meters, 1) + " m";
        }
        if (meters < 100000) {
            return String.format(Locale.US, "%.1f km", meters / 1000.0);
        }
        return String.format(Locale.US, "%,d km", Math.round(meters / 1000.0));
    }

    /** Google's texts: "1 min", "25 mins", "1 hour 40 mins", "1 day 6 hours". */
    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        minutes = minutes % 60;
        if (days > 0) {
            return plural(days, "day") + (hours > 0 ? " " + plural(hours, "hour") : "");
        }
        if (hours > 0) {
            return plural(hours, "hour") + (minutes > 0 ? " " + plural(minutes, "min") : "");
        }
        return plural(minutes, "min");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    private static Map<String, Object> value(String text, long value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("text", text);
        map.put("value", value);
        return map;
    }

    private static Map<String, Object> location(double[] point) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("lat", point[0]);
        map.put("lng", point[1]);
        return map;
    }

    private static Map<String, Object> polyline(String points) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("points", points);
        return map;
    }

    /** The first point of an encoded polyline. */
    private static String encode(double[] point) {
        return encode(point, new double[]{0, 0});
    }

    /**
     * Google's encoded polyline format for a point after the previous one: each coordinate's
     * difference in 1e-5 degrees, zigzag-signed, in 5-bit groups from the low end, 0x20 on every
     * group but the last, each group plus 63 as a character.
     */
    private static String encode(double[] point, double[] previous) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            long delta = Math.round(point[i] * 1e5) - Math.round(previous[i] * 1e5);
            long value = delta < 0 ? ~(delta << 1) : delta << 1;
            while (value >= 0x20) {
                text.append((char) ((0x20 | (value & 0x1f)) + 63));
                value >>= 5;
            }
            text.append((char) (value + 63));
        }
        return text.toString();
    }
}
