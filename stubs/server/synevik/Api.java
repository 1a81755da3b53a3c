/*
 * Part of the chat server replacement (see Synevik): the SDK's REST API (notes/jobs-and-apis.md
 * §B2, S1-S6) and what it keeps, in memory.
 */
package synevik;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synevik.library.util.DateUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Devices registered with the application's id and secret get a secret of their own, which signs
 * every later call ("Bearer device=... secret=..."). A device keeps what it last sent about itself
 * and its user (the customer), and its chat. A chat keeps its messages and the socket event they
 * are published on; the messages call hands out that event with a signature that the socket's
 * "subscribe" must bring back before it expires. Times use the SDK's own format (DateUtils).
 */
final class Api {

    static final String JSON = "application/json; charset=utf-8";
    /** GCM's HTTP server, where pushes are sent (stubs/hosts maps it to the backend replacement). */
    static final String GCM_SEND = "https://gcm-http.googleapis.com/gcm/send";

    /** How long the notify data of a messages call may be used to subscribe, in seconds. */
    private static final int NOTIFY_SECONDS = 3600;

    private static final Pattern DEVICE = Pattern.compile("/api/v2/devices/(\\d{1,9})");
    private static final Pattern MESSAGES = Pattern.compile("/api/v2/chats/(\\d{1,9})/messages");
    private static final Pattern CREDENTIAL = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final int appId;
    private final String appSecret;
    private final Publisher publisher;

    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, Chat> chats = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] notifyKey = new byte[32];
    private int lastDevice;
    private int lastChat;
    private int lastMessage;

    Api(int appId, String appSecret, Publisher publisher) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.publisher = publisher;
        random.nextBytes(notifyKey);
    }

    /** Hands a payload to the sockets that follow an event. */
    interface Publisher {
        void publish(String event, Map<String, Object> payload);
    }

    /** A status, its content type and body. */
    static final class Answer {
        final int status;
        final String type;
        final String body;

        Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Answer error(int status, String title) {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(status));
        error.addProperty("title", title);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject document = new JsonObject();
        document.add("errors", errors);
        return new Answer(status, JSON, document.toString());
    }

    synchronized Answer answer(String method, String path, Map<String, List<String>> query, String authorization, String body) {
        Matcher device = DEVICE.matcher(path);
        Matcher messages = MESSAGES.matcher(path);
        if (method.equals("GET") && path.equals("/time")) {
            return new Answer(200, "text/plain; charset=utf-8", DateUtils.format(System.currentTimeMillis()));
        } else if (method.equals("POST") && path.equals("/api/v2/devices")) {
            return register(authorization, body);
        } else if (method.equals("PATCH") && device.matches()) {
            return update(Integer.parseInt(device.group(1)), authorization, body);
        } else if (method.equals("POST") && path.equals("/api/v2/chats")) {
            return createChat(authorization, body);
        } else if (method.equals("GET") && messages.matches()) {
            return messages(Integer.parseInt(messages.group(1)), query, authorization);
        } else if (method.equals("POST") && messages.matches()) {
            return send(Integer.parseInt(messages.group(1)), authorization, body);
        }
        return error(404, "Not found");
    }

    /** S2: a new device of the application. */
    private Answer register(String authorization, String body) {
        Map<String, String> credentials = credentials(authorization);
        if (!String.valueOf(appId).equals(credentials.get("product")) || !appSecret.equals(credentials.get("secret"))) {
            return error(401, "Unknown application or wrong secret");
        }
        JsonObject data = data(body);
        if (data == null) {
            return error(422, "A device document is needed");
        }
        Device device = new Device(++lastDevice, token());
        devices.put(device.id, device);
        take(device, data);
        return new Answer(201, JSON, document(device));
    }

    /** S3: what the device says about itself and its user now. */
    private Answer update(int id, String authorization, String body) {
        Device device = device(authorization);
        if (device == null) {
            return error(401, "Unknown device or wrong secret");
        } else if (device.id != id) {
            return error(403, "Another device");
        }
        JsonObject data = data(body);
        if (data == null) {
            return error(422, "A device document is needed");
        }
        take(device, data);
        return new Answer(200, JSON, document(device));
    }

    /** S4: the device's chat with the support of the application. */
    private Answer createChat(String authorization, String body) {
        Device device = device(authorization);
        if (device == null) {
            return error(401, "Unknown device or wrong secret");
        }
        JsonObject data = data(body);
        JsonObject application = data == null ? null : object(object(object(data, "relationships"), "application"), "data");
        if (application == null || !application.has("id") || application.get("id").getAsInt() != appId) {
            return error(422, "The chat's application must be " + appId);
        }
        Chat chat = new Chat(++lastChat, device.id, "chat-" + lastChat + "-" + token().substring(0, 8));
        chats.put(chat.id, chat);
        device.chat = chat.id;

        JsonObject resource = new JsonObject();
        resource.addProperty("type", "chats");
        resource.addProperty("id", chat.id);
        JsonObject document = new JsonObject();
        document.add("data", resource);
        return new Answer(201, JSON, document.toString());
    }

    /** S5: the last messages (?last) or those after one (?after=id), at most ?limit of them. */
    private Answer messages(int id, Map<String, List<String>> query, String authorization) {
        Device device = device(authorization);
        Chat chat = chats.get(id);
        if (device == null) {
            return error(401, "Unknown device or wrong secret");
        } else if (chat == null) {
            return error(404, "No such chat");
        } else if (chat.device != device.id) {
            return error(403, "Another device's chat");
        }
        int limit;
        int after;
        try {
            limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit").get(0)) : 0;
            after = query.containsKey("after") ? Integer.parseInt(query.get("after").get(0)) : -1;
        } catch (NumberFormatException e) {
            return error(400, "limit and after are numbers");
        }
        List<Message> found = new ArrayList<>();
        for (Message message : chat.messages) {
            if (message.id > after) {
                found.add(message);
            }
        }
        if (limit > 0 && found.size() > limit) {
            found = after >= 0 ? found.subList(0, limit) : found.subList(found.size() - limit, found.size());
        }

        JsonArray data = new JsonArray();
        for (Message message : found) {
            data.add(resource(message));
        }
        int validUntil = (int) (System.currentTimeMillis() / 1000 + NOTIFY_SECONDS);
        JsonObject notify = new JsonObject();
        notify.addProperty("event_id", chat.event);
        notify.addProperty("valid_until", validUntil);
        notify.addProperty("signature", sign(chat.event, validUntil));
        JsonObject meta = new JsonObject();
        meta.add("notify", notify);
        JsonObject document = new JsonObject();
        document.add("data", data);
        document.add("meta", meta);
        return new Answer(200, JSON, document.toString());
    }

    /** S6: the user writes in the chat. */
    private Answer send(int id, String authorization, String body) {
        Device device = device(authorization);
        Chat chat = chats.get(id);
        if (device == null) {
            return error(401, "Unknown device or wrong secret");
        } else if (chat == null) {
            return error(404, "No such chat");
        } else if (chat.device != device.id) {
            return error(403, "Another device's chat");
        }
        JsonObject attributes = object(data(body), "attributes");
        String text = string(attributes, "text");
        if (text == null || text.trim().isEmpty()) {
            return error(422, "A message needs a text");
        }
        String time = string(attributes, "time");
        try {
            DateUtils.parse(time);
        } catch (ParseException | RuntimeException e) {
            time = DateUtils.format(System.currentTimeMillis());
        }
        String name = device.customer == null ? null : string(device.customer, "name");
        Message message = add(chat, "customer", name, text, time);

        JsonObject document = new JsonObject();
        document.add("data", resource(message));
        return new Answer(201, JSON, document.toString());
    }

    /** Whether a socket may follow this event: a chat's, signed by a messages call, not expired. */
    synchronized boolean mayFollow(String event, long validUntil, String signature) {
        if (validUntil < System.currentTimeMillis() / 1000 || !sign(event, validUntil).equals(signature)) {
            return false;
        }
        for (Chat chat : chats.values()) {
            if (chat.event.equals(event)) {
                return true;
            }
        }
        return false;
    }

    // The agent's console.

    synchronized int say(int id, String agent, String text) {
        Chat chat = chats.get(id);
        if (chat == null) {
            throw new IllegalArgumentException("No chat " + id);
        }
        int message = add(chat, "agent", agent, text, DateUtils.format(System.currentTimeMillis())).id;
        push(devices.get(chat.device), text);
        return message;
    }

    /**
     * The agent's message also goes as a GCM push to the token the chat's device registered (its
     * "device_id", while "push_enabled"), which reaches the app from the chat's sender id: sent to
     * GCM's HTTP server in its plain-text form, with the text as data.message.
     */
    private static void push(Device device, String text) {
        String token = string(device.attributes, "device_id");
        if (token == null || !"true".equals(string(device.attributes, "push_enabled"))) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(GCM_SEND).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("registration_id=" + URLEncoder.encode(token, "UTF-8") + "&data.message="
                        + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
            }
            String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            if (!answer.startsWith("id=")) {
                System.out.println("synevik: GCM refused the push: " + answer);
            }
        } catch (IOException e) {
            System.out.println("synevik: GCM cannot be reached: " + e);
        }
    }

    synchronized List<String> messages(int id) {
        List<String> texts = new ArrayList<>();
        Chat chat = chats.get(id);
        if (chat != null) {
            for (Message message : chat.messages) {
                texts.add(message.from + ": " + message.text);
            }
        }
        return texts;
    }

    /** The event a chat's messages are published on, or null if there is no such chat. */
    synchronized String event(int id) {
        Chat chat = chats.get(id);
        return chat == null ? null : chat.event;
    }

    synchronized Map<String, String> customer(int id) {
        Map<String, String> customer = new LinkedHashMap<>();
        Chat chat = chats.get(id);
        Device device = chat == null ? null : devices.get(chat.device);
        if (device != null && device.customer != null) {
            for (String key : new String[] {"user_id", "name", "email"}) {
                if (string(device.customer, key) != null) {
                    customer.put(key, string(device.customer, key));
                }
            }
        }
        return customer;
    }

    /** Keeps a new message and publishes it, flat, as {"add":{...}} on the chat's event. */
    private Message add(Chat chat, String from, String author, String text, String time) {
        Message message = new Message(++lastMessage, from, author, text, time);
        chat.messages.add(message);
        Map<String, Object> flat = new LinkedHashMap<>();
        flat.put("id", message.id);
        flat.put("text", message.text);
        flat.put("from", message.from);
        if (message.author != null) {
            flat.put("author_name", message.author);
        }
        flat.put("time", message.time);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("add", flat);
        publisher.publish(chat.event, payload);
        return message;
    }

    /** The attributes sent (the secret stays the server's) and the customer, if one is sent. */
    private static void take(Device device, JsonObject data) {
        JsonObject attributes = object(data, "attributes");
        if (attributes != null) {
            device.attributes = attributes;
            device.attributes.remove("secret");
        }
        JsonObject customer = object(object(object(data, "relationships"), "customer"), "data");
        if (object(customer, "attributes") != null) {
            device.customer = object(customer, "attributes");
        }
    }

    private static String document(Device device) {
        JsonObject attributes = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : device.attributes.entrySet()) {
            attributes.add(entry.getKey(), entry.getValue());
        }
        attributes.addProperty("secret", device.secret);
        JsonObject resource = new JsonObject();
        resource.addProperty("type", "devices");
        resource.addProperty("id", device.id);
        resource.add("attributes", attributes);
        if (device.chat != null) {
            JsonObject chat = new JsonObject();
            chat.addProperty("type", "chats");
            chat.addProperty("id", device.chat);
            JsonObject relation = new JsonObject();
            relation.add("data", chat);
            JsonObject relationships = new JsonObject();
            relationships.add("chat", relation);
            resource.add("relationships", relationships);
        }
        JsonObject document = new JsonObject();
        document.add("data", resource);
        return document.toString();
    }

    private static JsonObject resource(Message message) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("text", message.text);
        attributes.addProperty("from", message.from);
        if (message.author != null) {
            attributes.addProperty("author_name", message.author);
        }
        attributes.addProperty("time", message.time);
        JsonObject resource = new JsonObject();
        resource.addProperty("type", "messages");
        resource.addProperty("id", message.id);
        resource.add("attributes", attributes);
        return resource;
    }

    /** The device the "Bearer device=... secret=..." header names, if the secret is its own. */
    private Device device(String authorization) {
        Map<String, String> credentials = credentials(authorization);
        Device device;
        try {
            device = devices.get(Integer.valueOf(credentials.get("device")));
        } catch (NumberFormatException e) {
            return null;
        }
        return device != null && device.secret.equals(credentials.get("secret")) ? device : null;
    }

    private static Map<String, String> credentials(String authorization) {
        Map<String, String> credentials = new LinkedHashMap<>();
        if (authorization != null && authorization.startsWith("Bearer ")) {
            Matcher credential = CREDENTIAL.matcher(authorization);
            while (credential.find()) {
                credentials.put(credential.group(1), credential.group(2));
            }
        }
        return credentials;
    }

    /** The "data" object of a JSON:API document, or null. */
    private static JsonObject data(String body) {
        try {
            JsonElement document = new JsonParser().parse(body);
            return document.isJsonObject() ? object(document.getAsJsonObject(), "data") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject object(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).isJsonObject() ? object.getAsJsonObject(name) : null;
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : null;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private String sign(String event, long validUntil) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(notifyKey, "HmacSHA256"));
            return hex(mac.doFinal((event + ":" + validUntil).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static final class Device {
        final int id;
        final String secret;
        JsonObject attributes = new JsonObject();
        JsonObject customer;
        Integer chat;

        Device(int id, String secret) {
            this.id = id;
            this.secret = secret;
        }
    }

    private static final class Chat {
        final int id;
        final int device;
        final String event;
        final List<Message> messages = new ArrayList<>();

        Chat(int id, int device, String event) {
            this.id = id;
            this.device = device;
            this.event = event;
        }
    }

    private static final class Message {
        final int id;
        final String from;
        final String author;
        final String text;
        final String time;

        Message(int id, String from, String author, String text, String time) {
            this.id = id;
            this.from = from;
            this.author = author;
            this.text = text;
            this.time = time;
        }
    }
}
