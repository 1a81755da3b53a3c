/*
 * Part of the backend replacement (see Backend): Google Cloud Messaging, which cannot be had here.
 * What the backend sends a user's devices (the tokens POST /notification.json registered) waits
 * here, by token, until the device takes it: the GCM stand-in on the device
 * (com.google.android.gms.gcm.GcmHost) asks for it with POST /gcm/receive on mtalk.google.com,
 * which stubs/hosts maps to the server. Other servers (the chat's) send pushes to a token through
 * GCM's HTTP server, gcm-http.googleapis.com, which is this one too.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pushes carry string data, read by PushNotificationService.onMessageReceived: "type" (1, a new
 * message; 2, a review to write; 3, a booking), "score", "message" and the type's own keys.
 */
final class Pushes {

    /** PushNotificationService.TYPE_MESSAGE */
    static final String TYPE_MESSAGE = "1";
    /** PushNotificationService.TYPE_REVIEW */
    static final String TYPE_REVIEW = "2";
    /** PushNotificationService.TYPE_USER_BOOK */
    static final String TYPE_USER_BOOK = "3";

    private final Store store;

    Pushes(Server server) {
        this.store = server.store;
        server.route("POST", "/gcm/receive", new Server.Handler() {
            public void handle(Call call) throws IOException {
                receive(call);
            }
        });
        server.route("POST", "/gcm/send", new Server.Handler() {
            public void handle(Call call) throws IOException {
                gcmSend(call);
            }
        });
    }

    /**
     * A new message for the other participant (type 1): its text, its conversation, and as score
     * every message the recipient has not read yet, which the app shows as its inbox badge.
     */
    static void message(Store store, Conversation conversation, User author, String body) {
        User recipient = conversation.other(author);
        int unread = 0;
        for (Conversation each : store.conversations.values()) {
            if (each.has(recipient)) {
                unread += each.unread(recipient);
            }
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", TYPE_MESSAGE);
        data.put("score", String.valueOf(unread));
        data.put("message", body);
        data.put("conversation_id", String.valueOf(conversation.id));
        send(store, recipient, data);
    }

    /**
     * A ride is over (type 2): asks the rider to review the other one of the request; a tap opens
     * the review of that trip and request (trip_custommer_id).
     */
    static void review(Store store, User rider, User other, TripRequest request) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", TYPE_REVIEW);
        data.put("score", "1");
        data.put("message", request.trip.startLocality + " - " + request.trip.endLocality);
        data.put("user_name", other.firstName);
        data.put("trip_id", String.valueOf(request.trip.id));
        data.put("trip_custommer_id", String.valueOf(request.id));
        send(store, rider, data);
    }

    /**
     * A passenger booked seats on a trip (type 3): tells its driver who booked how many seats on
     * which route, with as score the requests on the driver's trips still waiting for an answer;
     * a tap opens the trip.
     */
    static void booked(Store store, TripRequest request) {
        int waiting = 0;
        for (TripRequest each : store.requests.values()) {
            if (each.trip.owner == request.trip.owner && each.state.equals("new")) {
                waiting++;
            }
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", TYPE_USER_BOOK);
        data.put("score", String.valueOf(waiting));
        data.put("title", "Նոր ամրագրում՝ " + request.user.firstName + ", " + request.spaceCount + " տեղ");
        data.put("description", request.trip.startLocality + " - " + request.trip.endLocality);
        data.put("trip_id", String.valueOf(request.trip.id));
        send(store, request.trip.owner, data);
    }

    /** Queues the data for each device of the user. */
    private static void send(Store store, User user, Map<String, String> data) {
        for (String token : user.devices.keySet()) {
            queue(store, token, data);
        }
    }

    private static void queue(Store store, String token, Map<String, String> data) {
        List<Map<String, String>> queued = store.pushes.get(token);
        if (queued == null) {
            queued = new ArrayList<>();
            store.pushes.put(token, queued);
        }
        queued.add(data);
    }

    /**
     * POST /gcm/send, GCM's HTTP server in its plain-text form: registration_id is the token, and
     * each data.KEY field a key of the push's data. Answers "id=..." once the push waits for the
     * token, or "Error=MissingRegistration".
     */
    private void gcmSend(Call call) throws IOException {
        String token = call.text("registration_id");
        if (token == null) {
            call.send(200, "text/plain; charset=utf-8", "Error=MissingRegistration".getBytes(Call.UTF_8));
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : call.params().entrySet()) {
            if (param.getKey().startsWith("data.")) {
                data.put(param.getKey().substring("data.".length()), param.getValue());
            }
        }
        queue(store, token, data);
        call.send(200, "text/plain; charset=utf-8", ("id=0:" + store.pushes.get(token).size()).getBytes(Call.UTF_8));
    }

    /** POST /gcm/receive (token): the pushes waiting for the token, oldest first, handed over once. */
    private void receive(Call call) throws IOException {
        List<Map<String, String>> pushes = store.pushes.remove(call.text("token"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("pushes", pushes == null ? new ArrayList<Object>() : pushes);
        call.json(200, body);
    }
}
