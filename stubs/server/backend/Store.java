/*
 * Part of the backend replacement (see Backend): everything it keeps, in memory.
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users by id, auth tokens and session cookies naming a user, uploaded files by path, and what
 * was sent by SMS and mail. The areas (Accounts, ...) read and change it one request at a time.
 */
final class Store {

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new LinkedHashMap<>();
    final Map<String, User> sessions = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** The last code sent by SMS, by phone number. */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** The last mail sent, by lower-case address. */
    final Map<String, String> mails = new LinkedHashMap<>();
    /** Trips (one per departure) and ride requests by id, and forum posts; see Trips. */
    final Map<Integer, Trip> trips = new LinkedHashMap<>();
    final Map<Integer, TripRequest> requests = new LinkedHashMap<>();
    final List<Trips.Forum> forums = new ArrayList<>();
    /** Conversations about trips, by id (see Messages). */
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    /** Pushes waiting for their device, by device token (see Pushes). */
    final Map<String, List<Map<String, String>>> pushes = new LinkedHashMap<>();
    /** Reviews, oldest first (see Review). */
    final List<Review> reviews = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int lastUserId;
    private int lastUpload;

    User newUser() {
        User user = new User(++lastUserId);
        users.put(user.id, user);
        return user;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    User userByUid(String uid) {
        for (User user : users.values()) {
            if (uid.equals(user.uid)) {
                return user;
            }
        }
        return null;
    }

    /** A random token of hex digits (safe in the app's unencoded fields). */
    String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Random digits, e.g. an SMS code. */
    String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    /** Keeps a file and returns the path it is served at, under /uploads/{folder}/. */
    String upload(String folder, String contentType, String extension, byte[] bytes) {
        String path = "/uploads/" + folder + "/" + (++lastUpload) + extension;
        uploads.put(path, new Upload(contentType, bytes));
        return path;
    }

    /** "Sends" an SMS: prints it and keeps the code for the phone's owner to read. */
    void sms(String phone, String code, String text) {
        codes.put(phone, code);
        System.out.println("backend: SMS to " + phone + ": " + text);
    }

    /** The last code sent to the number, or to a number ending in these digits. */
    String code(String phone) {
        String code = codes.get(phone);
        if (code == null) {
            for (Map.Entry<String, String> sent : codes.entrySet()) {
                if (sent.getKey().endsWith(phone)) {
                    code = sent.getValue();
                }
            }
        }
        return code;
    }

    /** "Sends" a mail: prints it and keeps it for the addressee to read. */
    void mail(String to, String text) {
        mails.put(to.toLowerCase(), text);
        System.out.println("backend: mail to " + to + ": " + text);
    }

    /** An uploaded file. */
    static final class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }
}
