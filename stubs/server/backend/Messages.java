/*
 * Part of the backend replacement (see Backend): messages. The first message to a trip's owner,
 * the inbox, reading a conversation and replying in it (notes/jobs-and-apis.md §B1 rows 16-19).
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
 * A conversation is between a user and the owner of a trip, about that trip; writing about the
 * same trip again adds to it. Answers in the shapes the app parses with Gson: the inbox (§B1.6)
 * and the conversation (§B1.7). The first message is sent with no auth_token, so the session
 * cookie names its sender.
 */
final class Messages {

    static final String BODY_BLANK = "Հաղորդագրությունը չի կարող դատարկ լինել";
    static final String OWN_TRIP = "Դուք չեք կարող հաղորդագրություն գրել ինքներդ ձեզ";
    static final String CONVERSATION_UNKNOWN = "Զրույցը չի գտնվել";

    /** Conversations on one page of the inbox. */
    static final int PER_PAGE = 10;

    private final Store store;
    /** Messages sent so far; orders the inbox by the last message. */
    private long sent;

    Messages(Server server) {
        this.store = server.store;
        server.route("POST", "/trips/{trip_id}/conversations.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                start(call);
            }
        });
        server.route("GET", "/inbox.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                inbox(call);
            }
        });
        server.route("GET", "/conversations/{id}.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                show(call);
            }
        });
        server.route("POST", "/conversations/{id}/message_create.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                reply(call);
            }
        }, "auth_token");
    }

    /**
     * POST /trips/{trip_id}/conversations.json: a message to the trip's owner, in the sender's
     * conversation about this trip (a new one the first time).
     */
    private void start(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        Trip trip = trip(call.param("trip_id"));
        if (trip == null) {
            call.error(404, Trips.TRIP_UNKNOWN);
            return;
        }
        if (trip.owner == user) {
            call.error(422, OWN_TRIP);
            return;
        }
        if (blank(call)) {
            return;
        }
        Conversation conversation = open(store, trip, user);
        deliver(conversation, user, call.param("body"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("conversation", conversation(conversation, user));
        call.json(201, body);
    }

    /**
     * The user's conversation with the trip's owner about the trip: a new, empty one the first
     * time (a message or a booking starts it).
     */
    static Conversation open(Store store, Trip trip, User user) {
        for (Conversation each : store.conversations.values()) {
            if (each.trip == trip && each.starter == user) {
                return each;
            }
        }
        Conversation conversation = new Conversation(store.conversations.size() + 1, trip, user);
        store.conversations.put(conversation.id, conversation);
        return conversation;
    }

    /**
     * GET /inbox.json?page=: the user's conversations with messages, the one with the latest message first, a
     * page at a time, and how many there are in all.
     */
    private void inbox(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        List<Conversation> conversations = new ArrayList<>();
        for (Conversation conversation : store.conversations.values()) {
            if (conversation.has(user) && !conversation.messages.isEmpty()) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<Conversation>() {
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.lastSent, a.lastSent);
            }
        });
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(call.text("page")));
        } catch (NumberFormatException e) {
            // no page or not a number: the first
        }
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(page * PER_PAGE, conversations.size()); i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user", user(conversations.get(i).other(user)));
            row.put("conversation", conversation(conversations.get(i), user));
            rows.add(row);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("inbox", rows);
        body.put("total_count", conversations.size());
        call.json(200, body);
    }

    /** GET /conversations/{id}.json: the other participant and the messages; reading marks them read. */
    private void show(Call call) throws IOException {
        User user = call.signedIn();
        Conversation conversation = user == null ? null : participant(call, user);
        if (conversation == null) {
            return;
        }
        conversation.read(user);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("user", user(conversation.other(user)));
        body.put("conversation", conversation(conversation, user));
        call.json(200, body);
    }

    /** POST /conversations/{id}/message_create.json: a reply; answers the conversation with it. */
    private void reply(Call call) throws IOException {
        User user = call.signedIn();
        Conversation conversation = user == null ? null : participant(call, user);
        if (conversation == null || blank(call)) {
            return;
        }
        conversation.read(user);
        deliver(conversation, user, call.param("body"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("conversation", conversation(conversation, user));
        call.json(201, body);
    }

    /**
     * The one place a message reaches its recipient (the other participant): it is added to the
     * conversation, unread by them until they open it.
     */
    private void deliver(Conversation conversation, User author, String body) {
        conversation.messages.add(new Conversation.Message(author, body));
        conversation.lastSent = ++sent;
        Pushes.message(store, conversation, author, body);
    }

    /** The trip with this id, or null. */
    private Trip trip(String id) {
        try {
            return store.trips.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The conversation of the path's id if the user takes part in it; else null after answering. */
    private Conversation participant(Call call, User user) throws IOException {
        Conversation conversation = null;
        try {
            conversation = store.conversations.get(Integer.valueOf(call.param("id")));
        } catch (NumberFormatException e) {
            // not a conversation id
        }
        if (conversation == null) {
            call.error(404, CONVERSATION_UNKNOWN);
            return null;
        }
        if (!conversation.has(user)) {
            call.error(403, Accounts.FORBIDDEN);
            return null;
        }
        return conversation;
    }

    /** True, after answering 422, if the body is missing or blank. */
    private static boolean blank(Call call) throws IOException {
        if (call.text("body") != null) {
            return false;
        }
        List<String> errors = new ArrayList<>();
        errors.add(BODY_BLANK);
        call.errors(422, errors);
        return true;
    }

    /**
     * The conversation as the reader sees it: created_time and created_date tell when its last
     * message was sent (when it began, while it has none) (the inbox shows them beside it), the messages go oldest first.
     */
    private static Map<String, Object> conversation(Conversation conversation, User reader) {
        Date last = conversation.messages.isEmpty() ? conversation.createdAt
                : conversation.messages.get(conversation.messages.size() - 1).createdAt;
        List<Object> messages = new ArrayList<>();
        for (Conversation.Message message : conversation.messages) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("body", message.body);
            fields.put("user_id", message.author.id);
            fields.put("created_at", format("yyyy-MM-dd'T'HH:mm:ss'Z'", message.createdAt));
            messages.add(fields);
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("conversation_id", conversation.id);
        fields.put("trip_id", conversation.trip.id);
        fields.put("created_time", format("HH:mm", last));
        fields.put("created_date", format("dd.MM.yyyy", last));
        fields.put("unread_message_count", conversation.unread(reader));
        fields.put("messages", messages);
        return fields;
    }

    /** The other participant, as a conversation shows them. */
    private static Map<String, Object> user(User user) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("user_id", user.id);
        fields.put("first_name", user.firstName);
        fields.put("last_name", user.lastName);
        fields.put("picture_path", user.picturePath);
        return fields;
    }

    /** Dates are written in UTC. */
    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
