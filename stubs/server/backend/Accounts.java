/*
 * Part of the backend replacement (see Backend): accounts. Registering, signing in with a password
 * or Facebook, the password reset mail, phone verification by SMS code, the profile and its
 * picture, the public profile, push device registration and signing out
 * (notes/jobs-and-apis.md §B1 rows 1-6, 9-12, 15, 35, 36).
 */
package backend;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Answers in the shapes the app reads: the user envelope of sign-in (§B1.1), the flat profile
 * (§B1.2) and the public profile (§B1.3). Signing in (register, sign_in, facebook) answers with
 * the user's auth_token and sets a session cookie, which stands for the token in the calls that
 * send none (sign_out).
 */
final class Accounts {

    /** The text Util.getEmailError looks for: the Facebook call without an email asks for one. */
    static final String EMAIL_BLANK = "Էլ. հասցեն չի կարող դատարկ լինել";
    static final String EMAIL_INVALID = "Էլ. հասցեն անվավեր է";
    static final String EMAIL_TAKEN = "Էլ. հասցեն արդեն զբաղված է";
    static final String EMAIL_UNKNOWN = "Էլ. հասցեն չի գտնվել";
    static final String FIRST_NAME_BLANK = "Անունը չի կարող դատարկ լինել";
    static final String LAST_NAME_BLANK = "Ազգանունը չի կարող դատարկ լինել";
    static final String PASSWORD_BLANK = "Գաղտնաբառը չի կարող դատարկ լինել";
    static final String UID_BLANK = "Facebook-ի նույնացուցիչը չի կարող դատարկ լինել";
    static final String WRONG_LOGIN = "Սխալ էլ. հասցե կամ գաղտնաբառ";
    static final String BIRTH_DATE_INVALID = "Ծննդյան ամսաթիվն անվավեր է";
    static final String GENDER_INVALID = "Սեռն անվավեր է";
    static final String PICTURE_BLANK = "Նկարը չի կարող դատարկ լինել";
    static final String PHONE_INVALID = "Սխալ հեռախոսահամար";
    static final String PHONE_TAKEN = "Այս հեռախոսահամարն արդեն օգտագործվում է";
    static final String CODE_WRONG = "Սխալ հաստատման կոդ";
    static final String USER_UNKNOWN = "Օգտատերը չի գտնվել";
    static final String FORBIDDEN = "Մուտքն արգելված է";
    static final String RESET_SENT = "Մի քանի րոպեից դուք կստանաք նամակ՝ գաղտնաբառը վերականգնելու հրահանգներով";
    static final String SIGNED_OUT = "Դուք դուրս եկաք համակարգից";
    static final String CONFIRMED = "Ձեր էլ. հասցեն հաստատված է";

    /** The host names of the API: the session cookie is set for each, as each is its own domain. */
    static final String[] HOSTS = {"rides.example", "service.example", "api.example", "ridepool.example",
            "rideapp.example", "carpool.example", "carpool-api.example"};

    /** Devise's email check. */
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+");

    private final Store store;

    Accounts(Server server) {
        this.store = server.store;
        server.route("POST", "/users.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                register(call);
            }
        });
        server.route("POST", "/users/sign_in.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                signIn(call);
            }
        });
        server.route("POST", "/users/facebook.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                facebook(call);
            }
        });
        server.route("POST", "/users/password.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                resetPassword(call);
            }
        });
        server.route("GET", "/users/confirmation", new Server.Handler() {
            public void handle(Call call) throws IOException {
                confirm(call);
            }
        });
        server.route("PUT", "/send_verification_code.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                sendVerificationCode(call);
            }
        }, "auth_token", "user[phone]");
        server.route("PUT", "/verify_user_phone.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                verifyPhone(call);
            }
        }, "auth_token", "user[verification_code]");
        server.route("GET", "/users/edit.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                edit(call);
            }
        });
        server.route("PUT", "/users.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                update(call);
            }
        });
        server.route("PUT", "/upload_profile_image.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                uploadPicture(call);
            }
        });
        server.route("DELETE", "/users/{id}/remove_profile_picture.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                removePicture(call);
            }
        });
        server.route("POST", "/notification.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                registerDevice(call);
            }
        });
        server.route("DELETE", "/users/sign_out.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                signOut(call);
            }
        });
        server.route("GET", "/users/{id}.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                show(call);
            }
        });
    }

    /** POST /users.json: a new account; a confirmation mail goes to its address. */
    private void register(Call call) throws IOException {
        String email = call.text("user[email]");
        String password = call.param("user[password]");
        List<String> errors = new ArrayList<>();
        if (call.text("user[first_name]") == null) {
            errors.add(FIRST_NAME_BLANK);
        }
        if (call.text("user[last_name]") == null) {
            errors.add(LAST_NAME_BLANK);
        }
        checkEmail(email, errors);
        if (password == null || password.isEmpty()) {
            errors.add(PASSWORD_BLANK);
        }
        if (!errors.isEmpty()) {
            call.errors(422, errors);
            return;
        }
        User user = newUser(email, password);
        user.firstName = call.text("user[first_name]");
        user.lastName = call.text("user[last_name]");
        user.confirmationToken = store.token(16);
        store.mail(user.email, "Բարի գալուստ, " + user.firstName + ": հաստատեք ձեր էլ. հասցեն՝ "
                + call.base() + "/users/confirmation?confirmation_token=" + user.confirmationToken);
        startSession(call, user, 201);
    }

    /** POST /users/sign_in.json */
    private void signIn(Call call) throws IOException {
        String email = call.text("user[email]");
        User user = email == null ? null : store.userByEmail(email);
        if (user == null || !user.password.equals(call.param("user[password]"))) {
            call.error(401, WRONG_LOGIN);
            return;
        }
        startSession(call, user, 200);
    }

    /**
     * POST /users/facebook.json: signs in the user with this Facebook uid, else links the account
     * with this email, else registers one; with neither a known uid nor an email it fails with
     * EMAIL_BLANK, so the app asks for the email and calls again.
     */
    private void facebook(Call call) throws IOException {
        String uid = call.text("user[uid]");
        if (uid == null) {
            List<String> errors = new ArrayList<>();
            errors.add(UID_BLANK);
            call.errors(422, errors);
            return;
        }
        boolean verified = "true".equalsIgnoreCase(call.text("user[verified]"));
        User user = store.userByUid(uid);
        if (user != null) {
            startSession(call, user, 200);
            return;
        }
        String email = call.text("user[email]");
        List<String> errors = new ArrayList<>();
        if (email != null && store.userByEmail(email) != null) {
            user = store.userByEmail(email);
            user.uid = uid;
            user.facebookVerified = true;
            user.emailVerified |= verified;
            startSession(call, user, 200);
            return;
        }
        if (call.text("user[first_name]") == null) {
            errors.add(FIRST_NAME_BLANK);
        }
        if (call.text("user[last_name]") == null) {
            errors.add(LAST_NAME_BLANK);
        }
        checkEmail(email, errors);
        if (!errors.isEmpty()) {
            call.errors(422, errors);
            return;
        }
        user = newUser(email, store.token(16));
        user.firstName = call.text("user[first_name]");
        user.lastName = call.text("user[last_name]");
        user.uid = uid;
        user.facebookVerified = true;
        user.emailVerified = verified;
        user.birthDate = facebookBirthday(call.text("user[birthday]"));
        String gender = call.text("user[gender]");
        if ("male".equals(gender) || "female".equals(gender)) {
            user.gender = gender;
        }
        startSession(call, user, 201);
    }

    /** POST /users/password.json: mails reset instructions; answers 201 with a message. */
    private void resetPassword(Call call) throws IOException {
        String email = call.text("user[email]");
        User user = email == null ? null : store.userByEmail(email);
        if (user == null) {
            List<String> errors = new ArrayList<>();
            errors.add(email == null ? EMAIL_BLANK : EMAIL_UNKNOWN);
            call.errors(422, errors);
            return;
        }
        user.resetPasswordToken = store.token(16);
        store.mail(user.email, "Գաղտնաբառը վերականգնելու համար օգտագործեք այս կոդը՝ " + user.resetPasswordToken);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", RESET_SENT);
        call.json(201, body);
    }

    /** GET /users/confirmation?confirmation_token=: the link of the confirmation mail. */
    private void confirm(Call call) throws IOException {
        String token = call.text("confirmation_token");
        for (User user : store.users.values()) {
            if (token != null && token.equals(user.confirmationToken)) {
                user.emailVerified = true;
                user.confirmationToken = null;
                call.send(200, "text/plain; charset=utf-8", CONFIRMED.getBytes(Call.UTF_8));
                return;
            }
        }
        call.error(404, USER_UNKNOWN);
    }

    /**
     * PUT /send_verification_code.json: makes a six-digit code and "sends" it by SMS to
     * phone_code + phone. Answers {success, error}: error is null when sent, else the reason.
     */
    private void sendVerificationCode(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        String code = call.text("user[phone_code]");
        String number = call.text("user[phone]");
        if (code == null || number == null || !code.matches("\\+\\d{1,4}")
                || !number.replaceAll("[\\s-]", "").matches("\\d{6,12}")) {
            call.json(200, result(PHONE_INVALID));
            return;
        }
        String phone = code + number.replaceAll("[\\s-]", "");
        for (User other : store.users.values()) {
            if (other != user && other.phoneVerified && phone.equals(other.phone)) {
                call.json(200, result(PHONE_TAKEN));
                return;
            }
        }
        user.pendingPhone = phone;
        user.pendingCode = store.digits(6);
        store.sms(phone, user.pendingCode, "BriveBex: ձեր հաստատման կոդն է " + user.pendingCode);
        call.json(200, result(null));
    }

    /** PUT /verify_user_phone.json: the code sent last makes the number the user's, verified. */
    private void verifyPhone(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        String code = call.text("user[verification_code]");
        if (user.pendingCode == null || !user.pendingCode.equals(code)) {
            call.json(200, result(CODE_WRONG));
            return;
        }
        user.phone = user.pendingPhone;
        user.phoneVerified = true;
        user.pendingPhone = null;
        user.pendingCode = null;
        call.json(200, result(null));
    }

    /** GET /users/edit.json: the signed-in user's profile. */
    private void edit(Call call) throws IOException {
        User user = call.signedIn();
        if (user != null) {
            call.json(200, profile(user));
        }
    }

    /** PUT /users.json: changes the profile fields sent; answers the profile. */
    private void update(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        List<String> errors = new ArrayList<>();
        if (call.has("user[first_name]") && call.text("user[first_name]") == null) {
            errors.add(FIRST_NAME_BLANK);
        }
        if (call.has("user[last_name]") && call.text("user[last_name]") == null) {
            errors.add(LAST_NAME_BLANK);
        }
        String birthDate = call.text("user[birth_date]");
        if (birthDate != null && parse("yyyy-MM-dd", birthDate) == null) {
            errors.add(BIRTH_DATE_INVALID);
        }
        String gender = call.text("user[gender]");
        if (gender != null && !gender.equals("male") && !gender.equals("female")) {
            errors.add(GENDER_INVALID);
        }
        if (!errors.isEmpty()) {
            call.errors(422, errors);
            return;
        }
        if (call.has("user[first_name]")) {
            user.firstName = call.text("user[first_name]");
        }
        if (call.has("user[last_name]")) {
            user.lastName = call.text("user[last_name]");
        }
        if (call.has("user[birth_date]")) {
            user.birthDate = birthDate == null ? null : format("yyyy-MM-dd", parse("yyyy-MM-dd", birthDate));
        }
        if (call.has("user[country]")) {
            user.country = call.text("user[country]");
        }
        if (call.has("user[address]")) {
            user.address = call.text("user[address]");
        }
        if (call.has("user[city]")) {
            user.city = call.text("user[city]");
        }
        if (call.has("user[gender]")) {
            user.gender = gender;
        }
        if (call.has("user[app_version]")) {
            user.appVersion = call.text("user[app_version]");
        }
        call.json(200, profile(user));
    }

    /**
     * PUT /upload_profile_image.json (multipart): keeps the image and serves it at the new
     * picture_path; answers the profile.
     */
    private void uploadPicture(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        byte[] image = call.file("user[profile_image]");
        if (image == null || image.length == 0) {
            List<String> errors = new ArrayList<>();
            errors.add(PICTURE_BLANK);
            call.errors(422, errors);
            return;
        }
        removePicture(user);
        boolean png = image.length > 3 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        String path = store.upload("user/profile_image/" + user.id, png ? "image/png" : "image/jpeg",
                png ? ".png" : ".jpg", image);
        user.picturePath = call.base() + path;
        call.json(200, profile(user));
    }

    /** DELETE /users/{id}/remove_profile_picture.json: only the user's own; answers the profile. */
    private void removePicture(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        if (!call.param("id").equals(String.valueOf(user.id))) {
            call.error(403, FORBIDDEN);
            return;
        }
        removePicture(user);
        call.json(200, profile(user));
    }

    private void removePicture(User user) throws IOException {
        if (user.picturePath != null) {
            store.uploads.remove(new URL(user.picturePath).getPath());
            user.picturePath = null;
        }
    }

    /** POST /notification.json: registers a push device token for the signed-in user. */
    private void registerDevice(Call call) throws IOException {
        User user = call.signedIn();
        if (user == null) {
            return;
        }
        String token = call.text("notification[device_token]");
        String platform = call.text("notification[platform]");
        if (token == null) {
            List<String> errors = new ArrayList<>();
            errors.add("Սարքի նույնացուցիչը չի կարող դատարկ լինել");
            call.errors(422, errors);
            return;
        }
        user.devices.put(token, platform);
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("user_id", user.id);
        device.put("platform", platform);
        device.put("device_token", token);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("notification", device);
        call.json(201, body);
    }

    /**
     * DELETE /users/sign_out.json?device_token=: the app sends no auth_token, so the session
     * cookie names the user. Ends that session (its cookie expires) and unregisters the device.
     */
    private void signOut(Call call) throws IOException {
        String session = call.session();
        User user = call.user();
        if (user == null) {
            call.error(401, Call.SIGN_IN_FIRST);
            return;
        }
        if (session != null) {
            store.sessions.remove(session);
        }
        String device = call.text("device_token");
        if (device != null) {
            user.devices.remove(device);
        }
        for (String host : HOSTS) {
            call.cookie(Call.SESSION_COOKIE + "=; Domain=" + host
                    + "; Path=/; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Secure; HttpOnly");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", SIGNED_OUT);
        call.json(200, body);
    }

    /** GET /users/{id}.json: the public profile; no token needed. */
    private void show(Call call) throws IOException {
        User user = null;
        try {
            user = store.users.get(Integer.valueOf(call.param("id")));
        } catch (NumberFormatException e) {
            // not a user id
        }
        if (user == null) {
            call.error(404, USER_UNKNOWN);
            return;
        }
        call.json(200, publicProfile(user));
    }

    private User newUser(String email, String password) {
        User user = store.newUser();
        user.email = email;
        user.password = password;
        user.authToken = store.token(20);
        store.tokens.put(user.authToken, user);
        return user;
    }

    private void checkEmail(String email, List<String> errors) {
        if (email == null) {
            errors.add(EMAIL_BLANK);
        } else if (!EMAIL.matcher(email).matches()) {
            errors.add(EMAIL_INVALID);
        } else if (store.userByEmail(email) != null) {
            errors.add(EMAIL_TAKEN);
        }
    }

    /**
     * Signs the user in: a new session, its cookie set for every host name of the API (the app's
     * cookie store sends a cookie only to the very host it names), and the user envelope.
     */
    private void startSession(Call call, User user, int status) throws IOException {
        user.lastSignInAt = new Date();
        String session = store.token(16);
        store.sessions.put(session, user);
        for (String host : HOSTS) {
            call.cookie(Call.SESSION_COOKIE + "=" + session + "; Domain=" + host + "; Path=/; Secure; HttpOnly");
        }
        call.json(status, envelope(user));
    }

    /** §B1.1: {"user":{...}} with the auth_token. */
    private Map<String, Object> envelope(User user) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("user_id", user.id);
        fields.put("first_name", user.firstName);
        fields.put("last_name", user.lastName);
        fields.put("email", user.email);
        fields.put("birth_date", user.birthDate);
        fields.put("auth_token", user.authToken);
        fields.put("account", user.account);
        fields.put("account_id", user.accountId);
        fields.put("is_verified", user.isVerified());
        if (user.picturePath != null) {
            fields.put("picture_path", user.picturePath);
        }
        if (user.uid != null) {
            fields.put("uid", user.uid);
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("user", fields);
        return envelope;
    }

    /** §B1.2: the flat profile; picture_path only when there is a picture. */
    private Map<String, Object> profile(User user) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("first_name", user.firstName);
        fields.put("last_name", user.lastName);
        fields.put("email", user.email);
        fields.put("birth_date", user.birthDate);
        fields.put("address", user.address);
        fields.put("city", user.city);
        fields.put("country", user.country);
        fields.put("gender", user.gender);
        fields.put("account", user.account);
        fields.put("is_verified", user.isVerified());
        fields.put("email_verified", user.emailVerified);
        if (user.picturePath != null) {
            fields.put("picture_path", user.picturePath);
        }
        return fields;
    }

    /** §B1.3: what anyone may see of a user. */
    private Map<String, Object> publicProfile(User user) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("user_id", user.id);
        fields.put("first_name", user.firstName);
        fields.put("last_name", user.lastName);
        fields.put("birth_date", user.birthDate);
        fields.put("last_sign_in_at", user.lastSignInAt == null ? null : format("dd.MM.yyyy HH:mm", user.lastSignInAt));
        fields.put("created_at", format("dd.MM.yyyy", user.createdAt));
        fields.put("trip_count", tripCount(user));
        fields.put("user_phone_verified", user.phoneVerified);
        fields.put("user_email_verified", user.emailVerified);
        fields.put("user_facebook_verified", user.facebookVerified);
        if (user.picturePath != null) {
            fields.put("user_picture_url", user.picturePath);
        }
        fields.put("rating", Requests.rating(store, user));
        return fields;
    }

    /** The trips (departures) the user has offered, withdrawn ones included. */
    private int tripCount(User user) {
        int count = 0;
        for (Trip trip : store.trips.values()) {
            if (trip.owner == user) {
                count++;
            }
        }
        return count;
    }

    /** {"success":..., "error":...}: error is null when the call did what it was asked. */
    private static Map<String, Object> result(String error) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", error == null);
        result.put("error", error);
        return result;
    }

    /** Facebook's birthday (MM/dd/yyyy) as yyyy-MM-dd; null if Facebook gave no full date. */
    private static String facebookBirthday(String birthday) {
        Date date = birthday == null ? null : parse("MM/dd/yyyy", birthday);
        return date == null ? null : format("yyyy-MM-dd", date);
    }

    private static Date parse(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Dates are written in UTC. */
    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
