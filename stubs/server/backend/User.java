/*
 * Part of the backend replacement (see Backend): a user account as the backend keeps it.
 */
package backend;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Kept in memory by the Store. Blank optional fields are null.
 */
final class User {

    final int id;
    final Date createdAt = new Date();
    Date lastSignInAt;

    String email;
    String password;
    String authToken;
    String firstName;
    String lastName;
    /** yyyy-MM-dd */
    String birthDate;
    String address;
    String city;
    String country;
    /** "male" or "female" */
    String gender;
    String appVersion;

    /** The Facebook user id, for users who signed in with Facebook. */
    String uid;
    boolean facebookVerified;

    boolean emailVerified;
    String confirmationToken;
    String resetPasswordToken;

    /** The verified phone number, e.g. +37491234567. */
    String phone;
    boolean phoneVerified;
    /** The number a code was last sent to, and the code, until it is verified. */
    String pendingPhone;
    String pendingCode;

    /** The balance of the user's account. */
    Double account = 0.0;
    final int accountId;

    /** The URL of the profile picture (see Store.uploads), or null. */
    String picturePath;

    /** Push device tokens and their platform. */
    final Map<String, String> devices = new LinkedHashMap<>();

    User(int id) {
        this.id = id;
        this.accountId = id;
    }

    /** is_verified: a verified phone number, which adding trips and booking need. */
    boolean isVerified() {
        return phoneVerified;
    }
}
