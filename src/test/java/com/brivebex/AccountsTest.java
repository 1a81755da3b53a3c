/*
 * Robolectric tests drive the app's screens through whole user flows and then check the outcome
 * twice: on screen through the Robolectric shadows, and on the server by calling the backend's
 * HTTP endpoints directly. A fresh backend is started before each test. Helpers register users
 * over HTTP, store one in Realm as the signed-in user, and poll with a deadline until asynchronous
 * requests have finished. Every test makes its addresses unique with nanoTime, so the server's
 * taken-address check fails only where a test reuses an address on purpose.
 */
package com.brivebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivebex.model.User;
import com.brivebex.util.EditTextWithDeleteButton;
import com.brivebex.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.Backend;
import io.realm.Realm;
import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs through their screens against the backend replacement: signing up, logging in
 * with a password or Facebook, the password reset, phone verification, the profile (main screen
 * refresh, editing, photo, public view) and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The backend of the running test, also asked for the mails, SMS codes and push devices it has
     * recorded.
     */
    private Backend backend;

    @Before
    public void startBackend() {
        // Runs before every test, so each test starts with its own backend.
        backend = Backend.start();
    }

    // --- helpers ---

    private static String unique(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /** Calls the backend directly (to set up a user), answering the JSON body. */
    private static JSONObject http(String method, String path, String form) throws Exception {
        // The path is appended to a fixed base address, and the query or form is left exactly as
        // the caller wrote it.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://rides.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // Codes of 400 and above are read from the error stream, because getInputStream throws for
        // them; this lets tests read the server's error JSON.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\A" delimiter makes the Scanner return the whole body as one token, which is then
        // parsed as a JSON object.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    private static JSONObject register(String email, String first) throws Exception {
        // Values go into the form unencoded, so an email or name containing '+', '&' or '%' would
        // change the body; the password test builds its own encoded body instead.
        return http("POST", "/users.json", "user[first_name]=" + first + "&user[last_name]=Lee&user[password]=secret1&user[email]=" + email);
    }

    /** A registered user, stored as the app stores the one signed in. */
    private static User signedIn(String email) throws Exception {
        User user = Util.createUserFromJson(register(email, "Anna"));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealm returns the managed copy, so Util.currentUser points at the stored object
        // while the caller gets back the unmanaged user built from the JSON.
        Util.currentUser = realm.copyToRealm(user);
        realm.commitTransaction();
        return user;
    }

    private static User stored() {
        // Returns null when no user is stored, which the log-out test relies on.
        return Realm.getDefaultInstance().where(User.class).findFirst();
    }

    private static void until(BooleanSupplier done) {
        // A 15-second deadline, checked about every 50 ms between tries.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails the test with "timed out" once the deadline passes, instead of hanging when a
            // request never completes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Screens.wait(50);
        }
    }

    private static MainActivity main() {
        // setup() runs the activity through create, start and resume, so it is visible and its
        // drawer is built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.wait(500);
        // Clears the queue of started activities, so later checks see only activities started by
        // the test's own actions.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    private static Activity drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Screens.next();
    }

    private static boolean signedInMenu(MainActivity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // On every call it checks that exactly one of the sign-in and log-out items is visible.
        assertEquals(menu.findItem(R.id.sign_in).isVisible(), !menu.findItem(R.id.logout).isVisible());
        return menu.findItem(R.id.logout).isVisible();
    }

    private static EditText field(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
        return field;
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // Returns null when the field has no error set, so a test can tell that the field was
        // accepted.
        return error == null ? null : error.toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The message of the alert on screen (not a progress dialog), or null. */
    private static String alert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded here; otherwise a loading
            // dialog still on screen would be returned as the alert.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return shadowOf((AlertDialog) dialog).getMessage().toString();
            }
        }
        return null;
    }

    private static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and only while it shows and contains the given
        // view, so this stays null until that particular dialog appears.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    private static EditText profileField(Activity activity, int id) {
        // Profile fields are wrapped in EditTextWithDeleteButton, so their text is read and set
        // through the inner EditText.
        return ((EditTextWithDeleteButton) activity.findViewById(id)).getEditText();
    }

    // --- jobs ---

    @Test
    public void signUpChecksTheFormThenSignsInAndTheDrawerFollows() throws Exception {
        MainActivity main = main();
        SignUpActivity signUp = (SignUpActivity) drawer(main, R.id.sign_up);
        // Each field gets a value the form rejects: a two-letter first name, an empty last name,
        // an address without a domain, and a confirmation that differs from the password.
        field(signUp, R.id.first_name, "Al");
        field(signUp, R.id.last_name, "");
        field(signUp, R.id.input_email, "anna@");
        field(signUp, R.id.input_password, "123456789");
        field(signUp, R.id.confirm_password, "12345678");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(string(R.string.name_error), error(signUp, R.id.first_name));
        assertEquals(string(R.string.last_name_error), error(signUp, R.id.last_name));
        assertEquals(string(R.string.email_error), error(signUp, R.id.input_email));
        // Only the presence of a password error is checked here, not its text.
        assertNotNull(error(signUp, R.id.input_password));
        // A confirmation that differs from the password shows the confirmation hint text as its
        // error.
        assertEquals(string(R.string.hint_confirm_password), error(signUp, R.id.confirm_password));

        String email = unique("anna");
        field(signUp, R.id.first_name, "Anna");
        field(signUp, R.id.last_name, "Lee");
        field(signUp, R.id.input_email, email);
        field(signUp, R.id.input_password, "secret1");
        field(signUp, R.id.confirm_password, "secret1");
        signUp.findViewById(R.id.btn_signup).performClick();
        // The activity finishes once the server has answered and the user is stored.
        until(signUp::isFinishing);
        assertEquals(email, stored().getUserEmail());
        // The stored Realm user and Util.currentUser carry the same session token.
        assertEquals(stored().getToken(), Util.currentUser.getToken());
        assertTrue(signedInMenu(main));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Anna Lee", ((TextView) header.findViewById(R.id.nameLastname)).getText().toString());

        // The server's own check: the address is taken now.
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        field(again, R.id.first_name, "Anna");
        field(again, R.id.last_name, "Lee");
        field(again, R.id.input_email, email);
        field(again, R.id.input_password, "secret1");
        // The local checks pass, so the request reaches the server, which rejects the address that
        // was registered above.
        again.findViewById(R.id.btn_signup).performClick();
        until(() -> alert() != null);
        assertTrue(alert().contains("Էլ. հասցեն արդեն զբաղված է"));
        // After the server error the button is enabled again and the screen stays open for another
        // try.
        assertTrue(again.findViewById(R.id.btn_signup).isEnabled() && !again.isFinishing());
    }

    @Test
    public void logInWithPasswordAndTheWrongPasswordIsShown() throws Exception {
        String email = unique("lena+login");
        // The password contains '&', '+' and '%', which change meaning in a form body; the later
        // successful login shows the app sends it in a form the server matches.
        String password = "p&ss+1%";
        http("POST", "/users.json", "user[first_name]=Lena&user[last_name]=Lee&user[password]=" + URLEncoder.encode(password, "UTF-8")
                + "&user[email]=" + URLEncoder.encode(email, "UTF-8"));
        MainActivity main = main();
        LoginActivity login = (LoginActivity) drawer(main, R.id.sign_in);
        // An empty form is rejected locally with both field errors.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(string(R.string.email_error), error(login, R.id.input_email));
        assertEquals(string(R.string.required), error(login, R.id.input_password));

        field(login, R.id.input_email, email);
        field(login, R.id.input_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertFalse(login.findViewById(R.id.btn_login).isEnabled()); // until the answer: one request per login
        until(() -> alert() != null);
        assertEquals("Սխալ էլ. հասցե կամ գաղտնաբառ", alert());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // A failed login stores no current user.
        assertNull(Util.currentUser);

        field(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing);
        assertEquals("Lena", stored().getFirstName());
        assertTrue(signedInMenu(main));
        // The session's token stays out of the device log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log message may contain the stored session token.
            assertFalse(item.msg.contains(stored().getToken()));
        }
    }

    @Test
    public void facebookWithoutEmailAsksForItThenLogsInAgain() throws Exception {
        // A new Facebook id each run, so the first press creates a new account.
        String uid = String.valueOf(System.nanoTime());
        File account = File.createTempFile("facebook", ".properties");
        try (OutputStream out = new FileOutputStream(account)) {
            // The account has no email, which leads the app to ask the user for one.
            out.write(("id=" + uid + "\nfirst_name=Aram\nlast_name=Petrosyan\ngender=male\nbirthday=03/14/1990\nverified=true\n").getBytes("UTF-8"));
        }
        // The Facebook account is taken from this file through a system property, which finally
        // clears again.
        System.setProperty("stubs.facebook.account", account.getPath());
        try {
            main();
            LoginActivity login = (LoginActivity) Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.btn_sign_up_with_fb).performClick();
            // Waits for the dialog that asks for the missing email.
            until(() -> dialogWith(R.id.input_email) != null);
            Dialog dialog = dialogWith(R.id.input_email);
            EditText email = (EditText) dialog.findViewById(R.id.input_email);
            email.setText("aram@");
            dialog.findViewById(R.id.confirmButton).performClick();
            // An address without a domain is rejected inside the dialog before any request is
            // sent.
            assertEquals(string(R.string.email_error), email.getError().toString());
            String address = unique("aram");
            email.setText(address);
            dialog.findViewById(R.id.confirmButton).performClick();
            until(login::isFinishing);
            assertEquals(uid, stored().getUid());
            assertEquals(address, stored().getUserEmail());
            // The gender from the Facebook account reached the server profile.
            JSONObject profile = http("GET", "/users/edit.json?auth_token=" + stored().getToken(), null);
            assertEquals("male", profile.getString("gender"));

            // A failure with no answer (the network's) is no missing email.
            assertFalse(Util.getEmailError(RetrofitError.networkError("https://rides.example/users/facebook.json", new IOException())));

            // The account is known by its Facebook id now: the same button logs in at once.
            String userId = stored().getUserId();
            SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
            signUp.findViewById(R.id.fb).performClick();
            until(signUp::isFinishing);
            // The same user id shows the second press logged into the existing account instead of
            // creating another one.
            assertEquals(userId, stored().getUserId());
        } finally {
            // Cleared even when an assertion fails, so later tests do not pick up this account
            // file.
            System.clearProperty("stubs.facebook.account");
        }
    }

    @Test
    public void forgottenPasswordMailsTheResetAndUnknownAddressesAreShown() throws Exception {
        String email = unique("forgot");
        // Registered first, so this address exists on the server.
        register(email, "Mary");
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_your_password).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) Screens.next();
        // A value without '@' is rejected locally and no request is sent.
        field(forgot, R.id.input_email, "mary");
        forgot.findViewById(R.id.reset_password).performClick();
        assertEquals(string(R.string.email_error), error(forgot, R.id.input_email));

        // A well-formed but unregistered address reaches the server, whose error appears in an
        // alert.
        field(forgot, R.id.input_email, unique("nobody"));
        forgot.findViewById(R.id.reset_password).performClick();
        until(() -> alert() != null);
        assertTrue(alert().contains("Էլ. հասցեն չի գտնվել"));

        field(forgot, R.id.input_email, email);
        forgot.findViewById(R.id.reset_password).performClick();
        until(forgot::isFinishing);
        // On success a toast is shown, the screen closes and the backend has recorded a reset mail
        // to the address.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Մի քանի րոպեից"));
        assertTrue(backend.mail(email).startsWith("Գաղտնաբառը վերականգնելու"));
    }

    /** An incoming SMS as the phone network delivers it (SMS-DELIVER, UCS-2 text). */
    @Test
    public void verifyThePhoneWithTheCodeFromTheSms() throws Exception {
        // Verification needs a signed-in user, so one is stored first.
        signedIn(unique("phone"));
        PhoneVerificationActivity phone = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
        // Five digits are rejected locally as a wrong number.
        field(phone, R.id.numberVerify, "12345");
        phone.findViewById(R.id.verifyNumberButton).performClick();
        assertEquals(string(R.string.error_wrong_number), error(phone, R.id.numberVerify));
        Screens.wait(50);

        // Gives an eight-digit number starting with 9 that changes between runs; for example
        // nanoTime 123456789012 leaves 6789012, giving 96789012.
        String number = String.valueOf(90000000 + System.nanoTime() % 10000000);
        field(phone, R.id.numberVerify, number);
        phone.findViewById(R.id.verifyNumberButton).performClick();
        until(() -> dialogWith(R.id.verificationCodeField) != null);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) dialogWith(R.id.verificationCodeField);
        EditText code = (EditText) dialog.findViewById(R.id.verificationCodeField);
        // A code the server does not accept, answered with the wrong-code toast.
        code.setText("abcdef");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "Սխալ հաստատման կոդ".equals(ShadowToast.getTextOfLatestToast()));

        // Broadcasts an incoming SMS carrying the code the backend issued for this number.
        RuntimeEnvironment.getApplication().sendBroadcast(Screens.sms("BriveBex: " + backend.code(number)));
        Screens.wait(100);
        // The code field was filled from the SMS without typing.
        assertEquals(backend.code(number), code.getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(phone::isFinishing);
        assertEquals(string(R.string.info_thanks), ShadowToast.getTextOfLatestToast());
        // The stored user is now marked verified.
        assertTrue(stored().is_verified());
    }

    @Test
    public void mainScreenRefreshesTheProfileAndTheEmailBar() throws Exception {
        String email = unique("refresh");
        User user = signedIn(email);
        // Renames the user on the server only, so Realm gets the new name only if the main screen
        // refreshes the profile.
        http("PUT", "/users.json", "auth_token=" + user.getToken() + "&user[first_name]=Annie");
        MainActivity main = main();
        until(() -> "Annie".equals(stored().getFirstName()));
        // The bar shows because the address has not been confirmed yet.
        assertEquals(View.VISIBLE, main.findViewById(R.id.email_error_bar).getVisibility());
        // A new user's account balance is stored as 0.
        assertEquals(Double.valueOf(0), stored().getAccount());

        // The link of the confirmation mail verifies the address: the bar stays hidden.
        String mail = backend.mail(email);
        new URL(mail.substring(mail.indexOf("https://"))).openStream().close();
        // A second rename gives a value whose arrival shows that a new refresh has finished.
        http("PUT", "/users.json", "auth_token=" + user.getToken() + "&user[first_name]=Anya");
        main = main();
        until(() -> "Anya".equals(stored().getFirstName()));
        assertEquals(View.GONE, main.findViewById(R.id.email_error_bar).getVisibility());
    }

    @Test
    public void editTheProfileWithItsPickersAndSave() throws Exception {
        User user = signedIn(unique("edit"));
        MainActivity main = main();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.profilePicture).performClick();
        EditProfile edit = (EditProfile) Screens.next();
        // Waits until the form is loaded with the stored first name.
        until(() -> "Anna".equals(profileField(edit, R.id.first_name_text).getText().toString()));

        profileField(edit, R.id.first_name_text).setText("Al");
        edit.findViewById(R.id.save).performClick();
        // The save error appears in the toolbar bar, not on the field.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.toolbar_error).getVisibility());
        assertEquals(string(R.string.name_error), ((TextView) edit.findViewById(R.id.toolbar_error_text)).getText().toString());

        profileField(edit, R.id.first_name_text).setText("Anahit");
        profileField(edit, R.id.birth_date_text).performClick();
        Screens.wait(100);
        // The date picker fragment is found by its empty tag.
        DialogFragment picker = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("");
        picker.getDialog().findViewById(R.id.done_button).performClick();
        // Confirming the picker without changes gives 2000-01-01.
        assertEquals("2000-01-01", profileField(edit, R.id.birth_date_text).getText().toString());
        profileField(edit, R.id.country_text).performClick();
        // Item 1 of the country list is the one the server later reports as Georgia, and item 1 of
        // the gender list gives female.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        profileField(edit, R.id.gender_text).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        profileField(edit, R.id.city_text).setText("Tbilisi");
        profileField(edit, R.id.street_text).setText("Rustaveli 5");
        edit.findViewById(R.id.save).performClick();
        until(() -> "Anahit".equals(stored().getFirstName()));

        // The server profile holds each value chosen above.
        JSONObject profile = http("GET", "/users/edit.json?auth_token=" + user.getToken(), null);
        assertEquals("2000-01-01", profile.getString("birth_date"));
        assertEquals("Georgia", profile.getString("country"));
        assertEquals("Tbilisi", profile.getString("city"));
        assertEquals("Rustaveli 5", profile.getString("address"));
        assertEquals("female", profile.getString("gender"));
    }

    @Test
    @Config(shadows = DeviceMediaStore.class)
    public void changeAndRemoveTheProfilePhoto() throws Exception {
        User user = signedIn(unique("photo"));
        // Storage permission is granted, so choosing the gallery goes on to start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        until(() -> "Anna".equals(profileField(edit, R.id.first_name_text).getText().toString()));
        edit.findViewById(R.id.upload_image).performClick();
        Screens.wait(100);
        // The gallery option is chosen by its label in the dialog.
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.photo_library));
        // The picker intent the app started for a result, answered below.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;

        // The host's picker answers with an image of the gallery (120 x 80), and that image is what is served.
        Uri image = Uri.parse("content://media/external/images/media/1");
        byte[] batumi = Files.readAllBytes(Paths.get("src/main/res/drawable/batumi.png"));
        // The content resolver returns the drawable's bytes when the app opens this URI.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(batumi));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // Waits until the upload has stored a picture path.
        until(() -> stored().getPicturePath() != null);
        assertEquals(picture(user), stored().getPicturePath());
        assertEquals(120, BitmapFactory.decodeStream(new URL(picture(user)).openStream()).getWidth());

        edit.findViewById(R.id.remove_image).performClick();
        until(() -> stored().getPicturePath() == null);
        // After removal the server no longer lists a picture.
        assertNull(picture(user));
    }

    private static String picture(User user) {
        try {
            JSONObject profile = http("GET", "/users/" + user.getUserId() + ".json", null);
            // Returns null when the profile has no picture key.
            return profile.optString("user_picture_url", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void publicProfileShowsTheUser() throws Exception {
        // The new user's id is taken from the registration answer.
        String id = register(unique("public"), "Gayane").getJSONObject("user").getString("user_id");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userId", id)).setup().get();
        until(() -> "Gayane".equals(((TextView) profile.findViewById(R.id.toolbar_title)).getText().toString()));
        java.util.List<String> texts = Screens.texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(string(R.string.phone_is_not_verified)));
        assertTrue(texts.contains(string(R.string.email_is_not_verified)));
        // A new user's counts are shown as "0".
        assertTrue(texts.contains("0"));
    }

    private static void logIn(MainActivity main, String email) {
        LoginActivity login = (LoginActivity) drawer(main, R.id.sign_in);
        field(login, R.id.input_email, email);
        // Register sends "secret1" as the password, so it logs in any user created that way.
        field(login, R.id.input_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing);
    }

    @Test
    public void logOutRemovesTheUserAndEndsTheSession() throws Exception {
        String email = unique("logout");
        register(email, "Nare");
        MainActivity main = main();
        logIn(main, email);
        // Waits until the backend has a push device for the user.
        until(() -> !backend.devices(email).isEmpty());
        Util.saveData(main, "UNREAD_MESSAGES", "2");
        // onResume is called again so the stored unread count is shown before logging out.
        main.onResume();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.navBg).setBackground(new ColorDrawable(Color.RED)); // as the user's picture shows

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        // Logging out removes the user's push device on the backend.
        until(() -> backend.devices(email).isEmpty());
        Screens.wait(500);
        assertNull(Util.currentUser);
        // The stored Realm user is deleted as well.
        assertNull(stored());
        assertFalse(signedInMenu(main));
        // The header background is cleared.
        assertNull(header.findViewById(R.id.navBg).getBackground());
        // Nothing unread is shown for the signed-out user.
        assertEquals(View.GONE, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).getCustomView()
                .findViewById(R.id.menu_unread_message).getVisibility());

        // The next user's phone gets pushes too, also after a log-out without a network.
        String next = unique("next");
        register(next, "Lusine");
        logIn(main, next);
        until(() -> !backend.devices(next).isEmpty());
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removes the active network, logs out offline, then restores it; logging the first user
        // in again must still register a device.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        logIn(main, email);
        until(() -> !backend.devices(email).isEmpty());
    }
}
