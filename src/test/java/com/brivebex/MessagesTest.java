/*
 * Drives the app's messaging screens under Robolectric while other accounts act through HTTP calls
 * to the replacement backend, then checks both what the screens show and what the server's inbox
 * holds. Each test makes fresh accounts with register and a trip with trip. It signs one account
 * in through the real login screen with signIn and waits for server answers with waitFor, which
 * keeps the main looper running. signIn records every MainActivity it builds in mains so the
 * @After step can tear them down. The static users counter keeps emails and phone numbers apart
 * across tests.
 */
package com.brivebex;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivebex.fragments.MessagesFragment;
import com.brivebex.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Messages: the first message to a trip's driver, the inbox, a conversation and the reply. Other
 * users act through the API, as their own phones would.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Counts the accounts made in this JVM. It is static because JUnit builds a new test instance
     * for each test, so the count, and with it each email suffix and phone block, keeps growing
     * across tests.
     */
    private static int users;

    /** The main screens signed in on; closed after each test, so the next one builds its own tabs. */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    /**
     * Takes each recorded main screen through pause, stop and destroy, in that lifecycle order, so
     * its tab fragments and listeners do not outlive the test.
     */
    @After
    public void closeMainScreens() {
        for (ActivityController<MainActivity> main : mains) {
            main.pause().stop().destroy();
        }
    }

    /**
     * The passenger reaches the send screen from the trip's page. An empty field is caught
     * locally, and a text with a plus sign and an ampersand must arrive in the driver's inbox
     * unchanged, which holds only if the app form-encodes the body.
     */
    @Test
    public void firstMessageToTheDriverStartsAConversationWithTheTripOwner() throws Exception {
        JSONObject davit = register("Davit", true);
        String trip = trip(davit);
        signIn(register("Anna", true));
        TripInfoActivity info = Robolectric.buildActivity(TripInfoActivity.class, new Intent().putExtra("tripId", trip)).setup().get();
        // The driver's full name appears only once the trip has loaded from the server, so tapping
        // before this would act on an empty page.
        waitFor(() -> Screens.texts(info.getWindow().getDecorView()).contains("Davit Test"));
        info.findViewById(R.id.sendMessageButton).performClick();
        SendMessageActivity send = (SendMessageActivity) Screens.next();
        // The title is the fixed prefix followed by the driver's name and a suffix, which shows
        // the name came through to the send screen.
        assertTrue(Screens.texts(send.getWindow().getDecorView()).contains(send.getString(R.string.title_send_message_to) + "Davit Testին"));

        send.findViewById(R.id.sendMessageButton).performClick();
        EditText field = (EditText) send.findViewById(R.id.newMessageField);
        // Empty text sets an error on the field, sends nothing, and leaves the screen open.
        assertEquals(send.getString(R.string.error_message_field_empty), field.getError().toString());
        Screens.wait(50); // the button takes the next tap once the main looper ran (ButterKnife's debounce)
        field.setText("A seat for 1+1 & a bag?");
        send.findViewById(R.id.sendMessageButton).performClick();
        // The screen closes itself only after the server has accepted the message.
        waitFor(send::isFinishing);
        assertEquals(send.getString(R.string.success_sending_message), ShadowToast.getTextOfLatestToast());

        // Row 0 is the only conversation, since the driver account is new.
        JSONObject row = inbox(davit).getJSONArray("inbox").getJSONObject(0);
        assertEquals("Anna", row.getJSONObject("user").getString("first_name"));
        assertEquals(1, row.getJSONObject("conversation").getInt("unread_message_count"));
        assertEquals("A seat for 1+1 & a bag?", lastBody(row));
    }

    /**
     * Writing to one's own trip is refused on the trip page without opening the send screen. A
     * blank text, which the phone lets through, is refused by the server instead.
     */
    @Test
    public void theDriverCannotWriteToHimselfAndARefusedMessageIsShown() throws Exception {
        JSONObject davit = register("Davit", true);
        String trip = trip(davit);
        signIn(davit);
        TripInfoActivity info = Robolectric.buildActivity(TripInfoActivity.class, new Intent().putExtra("tripId", trip)).setup().get();
        waitFor(() -> Screens.texts(info.getWindow().getDecorView()).contains("Davit Test"));
        info.findViewById(R.id.sendMessageButton).performClick();
        Screens.wait(100);
        // No screen was started, so the send screen never opened.
        assertNull(Screens.next());
        assertTrue(Screens.texts(info.getWindow().getDecorView()).contains(info.getString(R.string.error_send)));

        // Only empty text is caught on the phone; blanks reach the server, which refuses them.
        signIn(register("Anna", true));
        TripInfoActivity other = Robolectric.buildActivity(TripInfoActivity.class, new Intent().putExtra("tripId", trip)).setup().get();
        waitFor(() -> Screens.texts(other.getWindow().getDecorView()).contains("Davit Test"));
        other.findViewById(R.id.sendMessageButton).performClick();
        SendMessageActivity send = (SendMessageActivity) Screens.next();
        ((EditText) send.findViewById(R.id.newMessageField)).setText("   ");
        // Three spaces are not empty, so the request goes out and the server's refusal comes back
        // as a toast.
        send.findViewById(R.id.sendMessageButton).performClick();
        waitFor(() -> send.getString(R.string.error_sending_message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        // On a refused send the screen stays open and the driver's inbox holds no conversation at
        // all.
        assertEquals(0, inbox(davit).getInt("total_count"));
    }

    /**
     * The messages tab starts empty. After messages arrive through the API, a tap on the empty
     * view loads them, ten further senders push the total past one page, and tapping a row both
     * lowers the stored unread counter and opens the conversation.
     */
    @Test
    public void inboxShowsTheConversationsAPageAtATimeAndOpensOne() throws Exception {
        JSONObject davit = register("Davit", true);
        String trip = trip(davit);
        MainActivity main = signIn(davit);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab 2 holds the messages list. Sixty steps of 16 ms give the pager about a second to
        // finish sliding to it.
        for (int frame = 0; frame < 60; frame++) {
            // The pager's slide to the tab, which the host's frames would drive (nothing draws here).
            main.findViewById(R.id.pager).computeScroll();
            Screens.wait(16);
        }
        View empty = main.findViewById(R.id.noMessagesLayout);
        waitFor(empty::isShown);
        assertFalse(main.findViewById(R.id.messagesLoading).isShown());

        // The sender is unverified; writing through the API here needs only its session cookie.
        JSONObject anna = register("Anna", false);
        write(anna, trip, "Hello!");
        write(anna, trip, "Is the seat still free?");
        // A tap on the empty view reloads the inbox. Both messages belong to one conversation,
        // hence one row.
        empty.performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.messagesRecyclerView);
        waitFor(() -> list.isShown() && list.getAdapter().getItemCount() == 1);
        Screens.wait(100);
        // Row texts come in this order: sender name, last message, date, time and unread count,
        // here 2 for the two messages.
        List<String> texts = Screens.texts(list);
        assertEquals("Anna", texts.get(0));
        assertEquals("Is the seat still free?", texts.get(1));
        assertTrue(texts.get(2).matches("\\d\\d\\.\\d\\d\\.\\d{4}") && texts.get(3).matches("\\d\\d:\\d\\d"));
        assertEquals("2", texts.get(4));

        // Ten more write: a pull to refresh shows the first page, scrolling down the second.
        for (int i = 0; i < 10; i++) {
            write(register("Sender" + i, false), trip, "Question " + i);
        }
        MessagesFragment.newInstance().onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        Screens.wait(100);
        // Scrolling past the tenth row asks for page two, which brings the eleventh conversation.
        list.scrollBy(0, 3000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            names.add(((com.brivebex.adapters.ConversationAdapter) list.getAdapter()).getItem(i).getUser().getFirst_name());
        }
        // Eleven distinct first names show that the second page added the missing row rather than
        // repeating one from the first.
        assertEquals(11, names.size());

        // The tap takes the row's unread messages off the counter a push set, and opens it.
        Util.saveData(main, "UNREAD_MESSAGES", "5");
        // The first sender's row is on the second page, so the list is scrolled to its end before
        // the click looks for the name.
        list.scrollToPosition(10);
        Screens.wait(100);
        Screens.click(list, "Anna");
        // The counter was set to 5 and the row had 2 unread, so the tap leaves 5 - 2 = 3.
        assertEquals("3", Util.getData(main, "UNREAD_MESSAGES", ""));
        MessagingActivity messaging = (MessagingActivity) Screens.next();
        assertEquals("Anna Test", messaging.getSupportActionBar().getTitle().toString());
    }

    /**
     * The driver opens the conversation by id, and the incoming message is laid out as the other
     * side's type. Opening it marks it read on the server. Local checks reject blank text and
     * phone numbers with toasts. An accepted reply shows at once with a sending placeholder until
     * the server confirms it.
     */
    @Test
    public void conversationShowsBothSidesChecksTheReplyAndDeliversIt() throws Exception {
        JSONObject davit = register("Davit", true);
        JSONObject anna = register("Anna", false);
        write(anna, trip(davit), "Is there a seat?");
        // The conversation id is taken from the sender's own inbox, from its only row.
        String id = inbox(anna).getJSONArray("inbox").getJSONObject(0).getJSONObject("conversation").getString("conversation_id");
        signIn(davit);
        MessagingActivity messaging = Robolectric.buildActivity(MessagingActivity.class,
                new Intent().putExtra("conversationId", id).putExtra("convUserName", "Anna Test")).setup().get();
        ListView list = (ListView) messaging.findViewById(R.id.listMessages);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // View type 1 is the other party's message; the driver's own reply added below is type 0.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals("Anna", name(list, 0));
        // Loading the conversation has set its unread count on the server to 0.
        assertEquals(0, inbox(davit).getJSONArray("inbox").getJSONObject(0).getJSONObject("conversation").getInt("unread_message_count"));

        EditText field = (EditText) messaging.findViewById(R.id.messageBodyField);
        field.setText("   ");
        messaging.findViewById(R.id.sendButton).performClick();
        assertEquals("Խնդրում ենք մուտքագրել հաղորդագրությունը", ShadowToast.getTextOfLatestToast());
        field.setText("Call me at 094123456");
        messaging.findViewById(R.id.sendButton).performClick();
        assertEquals("Սխալ ֆորմատ: Խնդրում ենք հեռախոսահամար չգրել:", ShadowToast.getTextOfLatestToast());
        // Neither rejected text reached the list.
        assertEquals(1, list.getAdapter().getCount());

        field.setText("Yes, 1+1 & a bag");
        messaging.findViewById(R.id.sendButton).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, list.getAdapter().getItemViewType(1));
        assertEquals("Davit", name(list, 1));
        // The reply is added before the server answers, with its date field holding the sending
        // placeholder. The wait below ends when the server's answer replaces it.
        assertEquals("Ուղարկում ...", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtDate)).getText().toString());
        waitFor(() -> !"Ուղարկում ...".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtDate)).getText().toString()));

        JSONObject row = inbox(anna).getJSONArray("inbox").getJSONObject(0);
        // On the sender's side the reply counts as one unread message out of two.
        assertEquals(1, row.getJSONObject("conversation").getInt("unread_message_count"));
        assertEquals(2, row.getJSONObject("conversation").getJSONArray("messages").length());
        assertEquals("Yes, 1+1 & a bag", lastBody(row));
    }

    /** Signed out, then with a conversation that did not load: a tap on send keeps the text in its field. */
    @Test
    public void nothingIsSentWhileNoConversationIsShown() throws Exception {
        // With the stored user cleared, the first round runs signed out; the second signs in. In
        // both rounds the id "0" leaves the screen with no conversation loaded.
        Util.currentUser = null;
        for (int signedIn = 0; signedIn < 2; signedIn++) {
            if (signedIn == 1) {
                signIn(register("Lilit", false));
            }
            MessagingActivity messaging = Robolectric.buildActivity(MessagingActivity.class,
                    new Intent().putExtra("conversationId", "0").putExtra("convUserName", "Anna Test")).setup().get();
            // The send is tried only after the progress bar is gone, that is, once loading has
            // ended, whatever its outcome.
            waitFor(() -> messaging.findViewById(R.id.conversationLoadingProgressBar).getVisibility() == View.GONE);
            EditText field = (EditText) messaging.findViewById(R.id.messageBodyField);
            field.setText("Is there a seat?");
            messaging.findViewById(R.id.sendButton).performClick();
            assertEquals("Is there a seat?", field.getText().toString());
        }
    }

    /**
     * Builds a fresh row view for the position and reads its name field, so the text is what the
     * adapter would display now.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    /**
     * The last element of the row's messages array is taken as the newest. An empty array would
     * make this throw a JSONException at index -1.
     */
    private static String lastBody(JSONObject row) throws Exception {
        org.json.JSONArray messages = row.getJSONObject("conversation").getJSONArray("messages");
        return messages.getJSONObject(messages.length() - 1).getString("body");
    }

    /** A new account (by the API, as another phone would), verified by the SMS code if asked; its user JSON and session cookie. */
    static JSONObject register(String name, boolean verified) throws Exception {
        // Starts the replacement backend before the first request. It is called again below only
        // to read the code it sent.
        backend.Backend.start();
        String email = name.toLowerCase() + (++users) + "-" + System.nanoTime() + "@mail.example";
        // The one-slot array lets api hand back the session cookie from the answer.
        String[] cookie = new String[1];
        JSONObject user = new JSONObject(api("POST", "/users.json", "user[first_name]=" + name
                + "&user[last_name]=Test&user[password]=secret&user[email]=" + URLEncoder.encode(email, "UTF-8"), cookie))
                .getJSONObject("user");
        // The cookie is kept on the user JSON so that write can later post as this user.
        user.put("cookie", cookie[0]);
        if (verified) {
            // Each account gets its own thousand-number block. For users = 3 and a clock remainder
            // of 457, the phone is 91000000 + 3000 + 457 = 91003457.
            String phone = String.valueOf(91000000 + users * 1000 + (int) (System.nanoTime() % 1000));
            String token = "auth_token=" + user.getString("auth_token");
            api("PUT", "/send_verification_code.json", token + "&user[phone_code]=%2B374&user[phone]=" + phone, null);
            // The verification code is read from the backend for that number, as the SMS would
            // carry it.
            api("PUT", "/verify_user_phone.json", token + "&user[verification_code]=" + backend.Backend.start().code(phone), null);
        }
        return user;
    }

    /** A trip of the user's from Yerevan to Gyumri tomorrow; its id. */
    static String trip(JSONObject owner) throws Exception {
        // The start time is tomorrow, formatted d.M.yyyy H:m and URL-encoded, so the trip lies in
        // the future.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String form = "auth_token=" + owner.getString("auth_token") + "&trip[start_lat]=40.18&trip[start_lng]=44.51"
                + "&trip[end_lat]=40.79&trip[end_lng]=43.84&input[start_location][start_location_locality]=Yerevan"
                + "&input[end_location][end_location_locality]=Gyumri&trip[start_location]=Yerevan&trip[end_location]=Gyumri"
                + "&trip[start_time]=" + URLEncoder.encode(new SimpleDateFormat("d.M.yyyy H:m").format(tomorrow.getTime()), "UTF-8")
                + "&trip[price]=1500&trip[free_spaces]=3&car[make]=Lada&car[model]=Niva&car[model_year]=2010&car[car_number]=11AA111";
        // The server answers with a trips array; the id of its first element is returned.
        return new JSONObject(api("POST", "/trips.json", form, null)).getJSONArray("trips").getJSONObject(0).getString("trip_id");
    }

    /** The first message of the user about the trip, as SendMessageActivity sends it (by the session cookie). */
    static void write(JSONObject user, String trip, String body) throws Exception {
        // Posts with the session cookie instead of an auth_token, the way the app's send screen
        // does.
        api("POST", "/trips/" + trip + "/conversations.json", "body=" + body, new String[] {user.getString("cookie")});
    }

    private static JSONObject inbox(JSONObject user) throws Exception {
        // Only the first page is fetched; the token goes in the query string.
        return new JSONObject(api("GET", "/inbox.json?page=1&auth_token=" + user.getString("auth_token"), null, null));
    }

    /** Signs the user in on the login screen, over the main screen; returns the main screen. */
    private MainActivity signIn(JSONObject user) throws Exception {
        // The main screen is built first so that the login screen sits over it, as when the app
        // asks for sign-in.
        mains.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = mains.get(mains.size() - 1).get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(user.getString("email"));
        ((EditText) login.findViewById(R.id.input_password)).setText("secret");
        // The password typed above matches the one register sets for every account.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        // Drops the screens started so far, so that later checks of started screens see only what
        // the test's own taps start.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** An HTTPS call to the backend; cookie[0] is sent if set, and set to the session cookie the answer gives. */
    static String api(String method, String path, String form, String[] cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://rides.example" + path).openConnection();
        connection.setRequestMethod(method);
        // A cookie is sent only when the caller passed a slot that already holds one.
        if (cookie != null && cookie[0] != null) {
            connection.setRequestProperty("Cookie", cookie[0]);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // For status 400 and above the error stream is read, so refused requests still return the
        // server's JSON body.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (cookie != null && connection.getHeaderField("Set-Cookie") != null) {
            // Only the name=value part before the first semicolon is kept, which drops attributes
            // such as path and expiry.
            cookie[0] = connection.getHeaderField("Set-Cookie").split(";")[0];
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4 KB chunks until the stream reports no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    /** Lets the app work (its calls to the server answer on the main looper) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 200 rounds. Each round runs the looper for 50 ms and sleeps 20 ms of real
        // time so background requests can finish. The condition is then checked once more, and a
        // failure ends the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Screens.wait(50);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
