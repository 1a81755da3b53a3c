/*
 * Part of the backend replacement (see Backend): Google Cloud Messaging, which cannot be had here.
 * What the backend sends a user's devices (the tokens POST /notification.json registered) waits
 * here, by token, until the device takes it: the GCM stand-in on the device
 * (com.google.android.gms.gcm.GcmHost) asks for it with POST /gcm/receive on mtalk.google.com,
 * which stubs/hosts maps to the server.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pushes carry string data, read by PushNotificationService.onMessageReceived: "type" (1, a new
 * message), "score", "message" and the type's own keys.
 */
final class Pushes {

    /** PushNotificationService.TYPE_MESSAGE */
    static final String TYPE_MESSAGE = "1";
    /** PushNotificationService.TYPE_REVIEW */
    static final String TYPE_REVIEW = "2";

    private final Store store;

    Pushes(Server server) {
        this.store = server.store;
        server.route("POST", "/gcm/receive", new Server.Handler() {
            public void handle(Call call) throws IOException {
                receive(call);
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

    /** Queues the data for each device of the user. */
    private static void send(Store store, User user, Map<String, String> data) {
        for (String token : user.devices.keySet()) {
            List<Map<String, String>> queued = store.pushes.get(token);
            if (queued == null) {
                queued = new ArrayList<>();
                store.pushes.put(token, queued);
            }
            queued.add(data);
        }
    }

    /** POST /gcm/receive (token): the pushes waiting for the token, oldest first, handed over once. */
    private void receive(Call call) throws IOException {
        List<Map<String, String>> pushes = store.pushes.remove(call.text("token"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("pushes", pushes == null ? new ArrayList<Object>() : pushes);
        call.json(200, body);
    }
}
