/*
 * Checks the requests tab, its rows' option sheets, reviews and the contact screen under
 * Robolectric, against the shared backend. Other riders act through api() over HTTP, as their own
 * phones would. The helpers register(), trip(), book() and answer() set up accounts, trips and
 * requests there. The app itself is driven through signIn(), page(), sheet() and choose(). Screens
 * opened by open() are recorded in opened and destroyed in close() after each test. The static
 * fragments of the tabs are reset by fresh(), both there and before each sign-in, so each main
 * screen builds its pages anew. waitFor() polls, because the server's answers reach the app
 * asynchronously.
 */
package com.brivebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivebex.adapters.DriverRequestAdapter;
import com.brivebex.adapters.UserRequestAdapter;
import com.brivebex.event.LoginLogoutEvent;
import com.brivebex.fragments.DriverRequestFragment;
import com.brivebex.fragments.MessagesFragment;
import com.brivebex.fragments.RequestsFragment;
import com.brivebex.fragments.UserRequestFragment;
import com.brivebex.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.Backend;
import de.greenrobot.event.EventBus;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ride requests and reviews: the requests tab as driver (accept, decline) and as passenger
 * (cancel), the rows' option sheet, writing a review, and the contact-us screen. Other riders act
 * through the API, as their own phones would.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Counts the accounts register() has made across the class's tests. It goes into both the
     * email and the phone number, so every account differs.
     */
    private static int users;
    /** The screens a test opened, closed after it as the system would. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Each screen goes through pause, stop and destroy, then the list empties and the tabs' static
     * fragments are reset. The next test therefore starts with no screen or fragment left over.
     */
    @After
    public void close() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        fresh();
    }

    @Test
    public void driverAcceptsAndDeclinesNewRequestsAndTheRowSheetActsOnTheRider() throws Exception {
        JSONObject davit = register("Davit");
        JSONObject anna = register("Anna");
        String trip = trip(davit, 1, 3);
        book(anna, trip, 2);
        JSONObject aram = register("Aram");
        book(aram, trip, 1);
        api("POST", "/trips/" + trip + "/conversations.json", "auth_token=" + anna.getString("auth_token") + "&body=A bag too?");
        RecyclerView list = page(signIn(davit), 0);
        // Three rows: the trip's header at position 0, then Anna's and Aram's requests in the
        // order they were booked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        Screens.wait(100);
        List<String> texts = Screens.texts(list);
        assertTrue(texts.contains("Yerevan - Gyumri"));
        assertTrue(texts.containsAll(Arrays.asList("Anna wants to book 2 seat(s)", "Aram wants to book 1 seat(s)")));

        // Row 1 is Anna's request and row 2 is Aram's. Each row hides its accept/decline buttons
        // once the server has answered.
        row(list, 1).findViewById(R.id.confirmButton).performClick();
        waitFor(() -> !row(list, 1).findViewById(R.id.driverControlButtonLayout).isShown());
        row(list, 2).findViewById(R.id.declineButton).performClick();
        waitFor(() -> !row(list, 2).findViewById(R.id.driverControlButtonLayout).isShown());
        // The backend lists requests in booking order, each entry starting with its state and seat
        // count: "owner_accepted 2" for Anna and "owner_declined 1" for Aram.
        assertTrue(Backend.start().requests(trip).get(0).startsWith("owner_accepted 2"));
        assertTrue(Backend.start().requests(trip).get(1).startsWith("owner_declined 1"));
        assertEquals("Anna", ((TextView) row(list, 1).findViewById(R.id.userNameLastname)).getText().toString());

        // Reloaded, the accepted rider comes with her phone and can be reviewed.
        DriverRequestFragment.newInstance().onRefresh();
        // The phone appears only after the reload, so the wait needs a non-empty phone text as
        // well as three rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && !"".equals(text(row(list, 1), R.id.phone)));
        assertEquals(anna.getString("phone"), text(row(list, 1), R.id.phone));
        // The accepted request adds Call and Leave a review ahead of the four items every row has.
        assertEquals(Arrays.asList("Call", "Leave a review", "Send a message", "Profile", "Contact us", "Close"), sheet(list, 1));
        choose("Call");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialled is the stored phone with a + in front, that is 374 followed by the
        // eight digits register made.
        assertEquals("tel:+" + anna.getString("phone"), dial.getDataString());
        // The sheet is opened again before each choice.
        sheet(list, 1);
        choose("Send a message");
        MessagingActivity messaging = (MessagingActivity) Screens.next();
        // The conversation opened is the first one in Anna's inbox, the one her API message began.
        assertEquals(conversation(anna), messaging.getIntent().getStringExtra("conversationId"));
        sheet(list, 1);
        choose("Profile");
        assertEquals(anna.getString("user_id"), Screens.next().getIntent().getStringExtra("userId"));
        // The trip's header row has no request: its sheet keeps the base three items.
        assertEquals(Arrays.asList("Send a message", "Profile", "Contact us", "Close"), sheet(list, 0));
        // Aram's declined request gets neither Call nor Leave a review, just like the header row.
        assertEquals(Arrays.asList("Send a message", "Profile", "Contact us", "Close"), sheet(list, 2));
        // Aram never wrote: his booking began the conversation, and the driver's message reaches him.
        choose("Send a message");
        MessagingActivity first = (MessagingActivity) Screens.next();
        waitFor(() -> ((ListView) first.findViewById(R.id.listMessages)).getAdapter() != null);
        ((EditText) first.findViewById(R.id.messageBodyField)).setText("Room for a bag?");
        first.findViewById(R.id.sendButton).performClick();
        // Aram's inbox count reaching 1 shows that the driver's message landed in a conversation
        // he is part of.
        waitFor(() -> api("GET", "/inbox.json?page=1&auth_token=" + aram.getString("auth_token"), null).getInt("total_count") == 1);
        sheet(list, 2);
        choose("Contact us");
        assertEquals(ConnectUsActivity.class, Screens.next().getClass());
    }

    @Test
    public void passengerSeesHerRequestsCancelsOneAndTheSheetActsOnTheDriver() throws Exception {
        JSONObject davit = register("Davit");
        JSONObject anna = register("Anna");
        String first = trip(davit, 1, 3);
        String second = trip(davit, 2, 3);
        // answer needs the id that book returns. The first trip's request is accepted before the
        // second booking is made, so the second request is the newer one.
        answer(davit, first, book(anna, first, 1), "owner_accepted");
        book(anna, second, 2);
        RecyclerView list = page(signIn(anna), 1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Screens.wait(100);
        // The newest first: the one waiting, which can be cancelled, then the accepted one.
        assertTrue(row(list, 0).findViewById(R.id.cancleButton).isShown());
        assertFalse(row(list, 1).findViewById(R.id.cancleButton).isShown());
        // The accepted row shows the route, the driver's first name and the phone register stored
        // for him.
        assertEquals(Arrays.asList("Yerevan - Gyumri", "Davit", davit.getString("phone")),
                Arrays.asList(text(row(list, 1), R.id.startEndPositionText), text(row(list, 1), R.id.userNameLastname),
                        text(row(list, 1), R.id.phone)));

        row(list, 0).findViewById(R.id.cancleButton).performClick();
        waitFor(() -> !row(list, 0).findViewById(R.id.cancleButton).isShown());
        // The backend records a passenger's cancel as cancelled_request, with the 2 seats she
        // asked for.
        assertTrue(Backend.start().requests(second).get(0).startsWith("cancelled_request 2"));

        assertEquals(Arrays.asList("Call", "Leave a review", "Send a message", "Profile", "Contact us", "Close"), sheet(list, 1));
        choose("Profile");
        assertEquals(davit.getString("user_id"), Screens.next().getIntent().getStringExtra("userId"));
        assertEquals(Arrays.asList("Send a message", "Profile", "Contact us", "Close"), sheet(list, 0));
        choose("Contact us");
        assertEquals(ConnectUsActivity.class, Screens.next().getClass());

        // Recreated by the system, the page's sheet still opens the driver's profile.
        RecyclerView again = page((MainActivity) opened.get(0).recreate().visible().get(), 1);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 2);
        Screens.wait(100);
        sheet(again, 0);
        choose("Profile");
        assertEquals(davit.getString("user_id"), Screens.next().getIntent().getStringExtra("userId"));

        // A row tapped while the list empties for a reload opens nothing.
        View leaving = row(again, 0);
        ((UserRequestAdapter) again.getAdapter()).clearData();
        // The view was taken before the adapter was cleared, so the tap lands on a row whose
        // position no longer exists; no screen may open.
        leaving.performClick();
        assertNull(Screens.next());
    }

    @Test
    public void eachRiderReviewsTheOtherAndTheReviewCountsInTheirRating() throws Exception {
        JSONObject davit = register("Davit");
        JSONObject anna = register("Anna");
        String trip = trip(davit, 1, 3);
        String request = book(anna, trip, 1);
        answer(davit, trip, request, "owner_accepted");
        RecyclerView list = page(signIn(anna), 1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        Screens.wait(100);
        sheet(list, 0);
        choose("Leave a review");
        AddReviewActivity review = (AddReviewActivity) Screens.next();
        // The toolbar title is filled only once the other rider's name loads, so the wait keys on
        // it.
        waitFor(() -> "Review Davit Test".equals(text(review, R.id.toolbar_title)));
        assertTrue(text(review, R.id.text_help).contains("Davit Test"));

        // Both checks show their errors; the banner tells the last.
        review.findViewById(R.id.review).performClick();
        Screens.wait(10);
        EditText description = (EditText) review.findViewById(R.id.description);
        assertEquals(review.getString(R.string.error_description), description.getError().toString());
        assertEquals(review.getString(R.string.error_raiting), text(review, R.id.error_message));
        // The + and & must be encoded when the review is sent. The stored description checked
        // below shows that they arrive unchanged.
        description.setText("On time + careful & kind");
        review.findViewById(R.id.review).performClick();
        Screens.wait(10);
        assertNull(description.getError());
        // With the description filled in, only the rating error remains.
        assertEquals(review.getString(R.string.error_raiting), text(review, R.id.error_message));
        ((RatingBar) review.findViewById(R.id.rating)).setRating(4);
        review.findViewById(R.id.review).performClick();
        waitFor(review::isFinishing);
        // Once the review is written, the row's sheet no longer offers Leave a review.
        assertFalse(sheet(list, 0).contains("Leave a review"));
        // Closes the sheet opened for that check.
        ShadowDialog.getLatestDialog().dismiss();

        JSONObject written = api("GET", "/users/" + davit.getString("user_id") + "/user_reviews.json?page=1", null)
                .getJSONArray("user_reviews").getJSONObject(0);
        assertEquals("On time + careful & kind 4 Anna", written.getString("description") + " "
                + written.getInt("rating") + " " + written.getString("first_name"));
        // A single review of 4 makes Davit's rating exactly 4.0.
        assertEquals(4.0, api("GET", "/users/" + davit.getString("user_id") + ".json", null).getDouble("rating"), 0);

        signIn(davit);
        // Opened offline, the screen has no one to review: a tap back online sends nothing and stays.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The network is off only during setup() and is back before the tap. So the tap tests what
        // the screen loaded when it was created, not the state of the network.
        shadowOf(network).setActiveNetworkInfo(null);
        AddReviewActivity offline = Robolectric.buildActivity(AddReviewActivity.class, new Intent()
                .putExtra("tripId", trip).putExtra("tripRequestID", request)).setup().get();
        shadowOf(network).setActiveNetworkInfo(connected);
        ((EditText) offline.findViewById(R.id.description)).setText("Friendly");
        ((RatingBar) offline.findViewById(R.id.rating)).setRating(5);
        offline.findViewById(R.id.review).performClick();
        assertFalse(offline.isFinishing());
        // The driver's review push opens the review of the same request, about her.
        AddReviewActivity back = Robolectric.buildActivity(AddReviewActivity.class, new Intent()
                .putExtra("tripId", trip).putExtra("tripRequestID", request)).setup().get();
        // Built with the same trip and request but now signed in as Davit, the screen names Anna.
        waitFor(() -> "Review Anna Test".equals(text(back, R.id.toolbar_title)));
        ((EditText) back.findViewById(R.id.description)).setText("Friendly");
        ((RatingBar) back.findViewById(R.id.rating)).setRating(5);
        back.findViewById(R.id.review).performClick();
        waitFor(back::isFinishing);
        // Anna's only review is 5, so her rating is exactly 5.0.
        assertEquals(5.0, api("GET", "/users/" + anna.getString("user_id") + ".json", null).getDouble("rating"), 0);
    }

    @Test
    public void contactUsOpensFromTheHelpScreen() throws Exception {
        MainActivity main = open(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.help, 0);
        HelpActivity help = (HelpActivity) Screens.next();
        ListView menu = help.menu;
        // Position 1 of the help menu is the contact entry; its child view is passed as the view
        // that was clicked.
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        ConnectUsActivity contact = (ConnectUsActivity) Screens.next();
        // The screen shows the title Contact us and then the connect_us_text string.
        assertEquals(Arrays.asList("Contact us", contact.getString(R.string.connect_us_text)), Screens.show(contact));
    }

    @Test
    public void theAppShowsEmptyPagesAndWhatTheServerRefuses() throws Exception {
        JSONObject davit = register("Davit");
        JSONObject anna = register("Anna");
        JSONObject aram = register("Aram");
        // Without trips or requests both pages show their empty view.
        MainActivity main = signIn(aram);
        page(main, 0);
        // Aram has no trips, so the driver page shows its empty view once its load ends.
        waitFor(() -> DriverRequestFragment.newInstance().getView().findViewById(R.id.emptyListLayout).isShown());
        page(main, 1);
        waitFor(() -> UserRequestFragment.newInstance().getView().findViewById(R.id.emptyListLayout).isShown());
        // Offline, a tap on the empty view stops its spinner and offers the retry again.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        View empty = UserRequestFragment.newInstance().getView().findViewById(R.id.emptyListLayout);
        empty.performClick();
        // With no network the tap starts no load: the empty view stays and the progress bar stays
        // hidden.
        assertTrue(empty.isShown() && !main.findViewById(R.id.userRequestProgressBar).isShown());
        shadowOf(network).setActiveNetworkInfo(online);
        // A load the server refuses (the session has ended) offers the retry on both pages too.
        Realm.getDefaultInstance().beginTransaction();
        // Realm writes need an open transaction. The token is set inside one so that the next
        // loads send the changed token.
        Util.currentUser.setToken("ended");
        Realm.getDefaultInstance().commitTransaction();
        // The event makes both pages load again. The wait below ends only when both progress bars
        // are hidden.
        EventBus.getDefault().post(new LoginLogoutEvent());
        waitFor(() -> !main.findViewById(R.id.userRequestProgressBar).isShown() && !main.findViewById(R.id.driverRequestProgressBar).isShown());
        assertTrue(DriverRequestFragment.newInstance().getView().findViewById(R.id.emptyListLayout).isShown());
        assertTrue(UserRequestFragment.newInstance().getView().findViewById(R.id.emptyListLayout).isShown());

        // The trip has 2 seats. Anna's 2 are accepted, which leaves none for Aram's 1.
        String trip = trip(davit, 1, 2);
        String first = book(anna, trip, 2);
        book(aram, trip, 1);
        answer(davit, trip, first, "owner_accepted");

        // Anna's two seats fill the trip: accepting Aram is refused, and the alert says why. The
        // screen is first recreated by the system; its rows' sheet still opens the rider's profile.
        page(signIn(davit), 0);
        // signIn opened a main screen and then a login screen, so size()-2 is this sign-in's main
        // screen. It is recreated before its list is read.
        RecyclerView list = page((MainActivity) opened.get(opened.size() - 2).recreate().visible().get(), 0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        Screens.wait(100);
        sheet(list, 1);
        choose("Profile");
        assertEquals(anna.getString("user_id"), Screens.next().getIntent().getStringExtra("userId"));
        row(list, 2).findViewById(R.id.confirmButton).performClick();
        // The alert's message must equal the backend's refusal text for a booking with more seats
        // than remain.
        waitFor(() -> Refused.NOT_ENOUGH_SEATS.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The refused accept leaves Aram's request in the new state on the backend.
        assertTrue(Backend.start().requests(trip).get(1).startsWith("new"));

        // Once the trip leaves, the waiting request times out: its row, bound anew, offers no answer.
        DriverRequestAdapter adapter = (DriverRequestAdapter) list.getAdapter();
        // The state is set on the adapter's item and the holder is bound again by hand, as a
        // reload would do.
        adapter.getItem(2).setState("request_timeout");
        adapter.onBindViewHolder((DriverRequestAdapter.DriverRequestViewHolder) list.findViewHolderForAdapterPosition(2), 2);
        assertFalse(row(list, 2).findViewById(R.id.driverControlButtonLayout).isShown());
    }

    @Test
    public void reviewTimesCountHoursAndMinutes() {
        long now = System.currentTimeMillis();
        // 121 minutes ago reads as 2 hours, so minutes past the last whole hour are dropped.
        assertEquals("2 " + RuntimeEnvironment.getApplication().getString(R.string.hours),
                Util.distanceTime(new Date(now - 121 * 60000L), RuntimeEnvironment.getApplication()));
        // 20 minutes and 5 seconds ago reads as 20 minutes, so the seconds are dropped.
        assertEquals("20 " + RuntimeEnvironment.getApplication().getString(R.string.minutes),
                Util.distanceTime(new Date(now - 20 * 60000L - 5000), RuntimeEnvironment.getApplication()));
    }

    // ---- helpers

    /** The texts the backend answers with (its classes are not the app's). */
    private static final class Refused {
        /**
         * Compared with the alert's message to recognise this refusal.
         */
        static final String NOT_ENOUGH_SEATS = "Այդքան ազատ տեղ չկա";
    }

    /** A new account with a verified phone, as another phone would make it; its user JSON with "phone". */
    private static JSONObject register(String name) throws Exception {
        Backend backend = Backend.start();
        // The counter and nanoTime keep emails distinct across tests and runs. The email is
        // URL-encoded because it goes into a form body.
        String email = name.toLowerCase() + (++users) + "-" + System.nanoTime() + "@requests.example";
        JSONObject user = api("POST", "/users.json", "user[first_name]=" + name + "&user[last_name]=Test"
                + "&user[password]=secret&user[email]=" + URLEncoder.encode(email, "UTF-8")).getJSONObject("user");
        // For example, the 2nd account with a nanoTime ending in 345 gets 77000000 + 2000 + 345 =
        // 77002345.
        String phone = String.valueOf(77000000 + users * 1000 + (int) (System.nanoTime() % 1000));
        String token = "auth_token=" + user.getString("auth_token");
        // %2B374 is the form-encoded country code +374.
        api("PUT", "/send_verification_code.json", token + "&user[phone_code]=%2B374&user[phone]=" + phone);
        // The code comes from the backend object, for this phone.
        api("PUT", "/verify_user_phone.json", token + "&user[verification_code]=" + backend.code(phone));
        // The stored phone is 374 before the digits, which is what the tel:+ and phone text checks
        // compare against.
        return user.put("phone", "374" + phone);
    }

    /** A trip of the owner's from Yerevan to Gyumri in days, with seats; its id. */
    private static String trip(JSONObject owner, int days, int seats) throws Exception {
        Calendar day = Calendar.getInstance();
        // The trip starts the given number of days from now, so a larger days value makes a later
        // trip.
        day.add(Calendar.DATE, days);
        String form = "auth_token=" + owner.getString("auth_token") + "&trip[start_lat]=40.18&trip[start_lng]=44.51"
                + "&trip[end_lat]=40.79&trip[end_lng]=43.84&input[start_location][start_location_locality]=Yerevan"
                + "&input[end_location][end_location_locality]=Gyumri&trip[start_location]=Yerevan&trip[end_location]=Gyumri"
                + "&trip[start_time]=" + URLEncoder.encode(new SimpleDateFormat("d.M.yyyy H:m").format(day.getTime()), "UTF-8")
                + "&trip[price]=1500&trip[free_spaces]=" + seats + "&car[make]=Lada&car[model]=Niva&car[model_year]=2010&car[car_number]=11AA111";
        // The id of the first trip in the answer's trips array.
        return api("POST", "/trips.json", form).getJSONArray("trips").getJSONObject(0).getString("trip_id");
    }

    /** Asks for seats on the trip; the request's id. */
    private static String book(JSONObject user, String trip, int seats) throws Exception {
        // The id of the request made, taken from the answer's trip_custommer object.
        return api("POST", "/trips/" + trip + "/trip_custommers.json", "auth_token=" + user.getString("auth_token")
                + "&trip_custommer[terms_accepted]=1&trip_custommer[space_count]=" + seats)
                .getJSONObject("trip_custommer").getString("trip_request_id");
    }

    /** owner_accepted, owner_declined or cancel_request, as the user's phone sends it. */
    private static JSONObject answer(JSONObject user, String trip, String request, String what) throws Exception {
        return api("POST", "/trips/" + trip + "/trip_custommers/" + request + "/" + what + ".json",
                "auth_token=" + user.getString("auth_token"));
    }

    private static String conversation(JSONObject user) throws Exception {
        // The id of the first conversation in the user's inbox. The user must already have at
        // least one conversation, or getJSONObject(0) throws.
        return api("GET", "/inbox.json?auth_token=" + user.getString("auth_token"), null).getJSONArray("inbox")
                .getJSONObject(0).getJSONObject("conversation").getString("conversation_id");
    }

    /**
     * A new app process as far as the tabs go: the fragments they keep in static fields start
     * afresh (other tests leave theirs on screens never closed).
     */
    private static void fresh() {
        for (Class<?> type : new Class<?>[] {MessagesFragment.class, RequestsFragment.class, DriverRequestFragment.class,
                UserRequestFragment.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared; other static
                // state of these classes stays.
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    // These fields may be private, so access is opened before they are set.
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Every screen built here is recorded so that close() destroys it after the test.
     */
    private static <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Signs the user in on the login screen over a new main screen; returns the main screen. */
    private static MainActivity signIn(JSONObject user) throws Exception {
        // Reset first, so the new main screen builds its tab fragments anew instead of reusing
        // ones from an earlier sign-in.
        fresh();
        MainActivity main = open(MainActivity.class);
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_email)).setText(user.getString("email"));
        ((EditText) login.findViewById(R.id.input_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // Clearing the queue of started activities leaves later checks of the next screen with
        // only what the test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The requests tab's page (0 as driver, 1 as passenger), as the user's taps open it; its list. */
    private static RecyclerView page(MainActivity main, int page) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // The requests tab is at index 3. Selecting it starts the pager's scroll, which slide then
        // steps.
        slide(main.findViewById(R.id.pager));
        ((TabLayout) main.findViewById(R.id.groupTabLayout)).getTabAt(page).select();
        slide(main.findViewById(R.id.requestsPager));
        // Page 0 gives the driver's list and any other value gives the passenger's.
        return (RecyclerView) main.findViewById(page == 0 ? R.id.driverRequestRecyclerView : R.id.userRequestRecyclerView);
    }

    /** The pager's slide, which the host's frames would drive (nothing draws here). */
    private static void slide(View pager) {
        // 60 frames of Screens.wait(16) each, around a second of animation, each frame advancing
        // the pager through computeScroll.
        for (int frame = 0; frame < 60; frame++) {
            pager.computeScroll();
            Screens.wait(16);
        }
    }

    private static View row(RecyclerView list, int position) {
        // Only a row that is laid out has a view holder. For any other position the lookup returns
        // null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row; the options of the sheet that opens. */
    private static List<String> sheet(RecyclerView list, int position) {
        row(list, position).performClick();
        Screens.wait(50);
        // The texts of the latest dialog, the sheet the tap opened.
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void choose(String option) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Clicks the view that shows the option's text, inside the latest sheet.
        Screens.click(sheet.getWindow().getDecorView(), option);
        Screens.wait(50);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** An HTTPS call to the backend (form null for none); its JSON answer. */
    private static JSONObject api(String method, String path, String form) throws Exception {
        // The path is appended to the backend's base address.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://rides.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // A status of 400 or above reads the error stream, so a refusal still yields its JSON body
        // instead of throwing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes next() return the whole body as a single token.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** Lets the app work (its calls to the server answer on the main looper) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds, each calling Screens.wait(50) and sleeping 20 ms. The assert then
        // checks once more, so a condition met in the last round still passes.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Screens.wait(50);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
