/*
 * Walks the add-trip wizard page by page under Robolectric, then checks through the replacement
 * backend's HTTP API and the app's own lists that trips, their dates and reviews arrived as
 * entered. A fresh Backend is started before each test. account signs a new user in by storing it
 * in Realm as Util.currentUser, while offer, booked and http set up server state that needs no
 * screen. Screens opened through main or open are recorded in opened and destroyed after the test,
 * newest first. Page helpers such as next, settle and place drive the wizard the way taps and the
 * search screen would, running the looper between steps.
 */
package com.brivebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivebex.event.UpdateLocationEvent;
import com.brivebex.fragments.AddFragment;
import com.brivebex.fragments.AddTripFragment;
import com.brivebex.model.MyLocation;
import com.brivebex.model.MyTrip;
import com.brivebex.model.User;
import com.brivebex.util.Util;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.Backend;
import de.greenrobot.event.EventBus;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offering a trip through the add-trip wizard (once or regularly, from its three entries), my
 * trips and the reviews about me, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    /**
     * The backend for this test, kept so that register can read the verification code it issued.
     */
    private Backend backend;
    /** Screens opened, destroyed after each test as the system would (they listen on the one EventBus). */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startBackend() {
        backend = Backend.start();
    }

    @After
    public void destroyScreens() {
        // Newest first, so a screen opened over another is destroyed before the one beneath it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).destroy();
        }
    }

    // --- helpers ---

    private static JSONObject http(String method, String path, String form) throws Exception {
        // Sends the form body if one is given and answers with the reply parsed as one JSON
        // object.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://rides.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // For status 400 and above the error stream is read, so a refused call still returns its
        // JSON.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes the scanner's single token the whole stream; an empty body would
        // throw instead.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** A new account on the server, with a verified phone if asked. */
    private JSONObject register(String first, boolean verified) throws Exception {
        // The email mixes the name with the nanosecond clock, so repeated registrations in one run
        // do not collide.
        JSONObject json = http("POST", "/users.json", "user[first_name]=" + first + "&user[last_name]=Lee&user[password]=secret1&user[email]="
                + first + System.nanoTime() + "@example.com");
        String token = json.getJSONObject("user").getString("auth_token");
        if (verified) {
            // Gives eight digits from 10000000 up to 99999998; for example, a clock remainder of
            // 12345678 gives 22345678.
            String phone = String.valueOf(10000000 + System.nanoTime() % 89999999);
            http("PUT", "/send_verification_code.json", "auth_token=" + token + "&user[phone_code]=%2B374&user[phone]=" + phone);
            http("PUT", "/verify_user_phone.json", "auth_token=" + token + "&user[verification_code]=" + backend.code(phone));
        }
        return json;
    }

    /** A new account, signed in as the app keeps it. */
    private User account(String first, boolean verified) throws Exception {
        // The local verified flag is set to match the server, so the entries that check it take
        // the verified or the unverified path.
        User user = Util.createUserFromJson(register(first, verified));
        user.setIs_verified(verified);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Only one stored user is kept. All earlier users are deleted before the copy is stored,
        // and Util.currentUser holds the managed Realm copy, not the returned object.
        realm.where(User.class).findAll().deleteAllFromRealm();
        Util.currentUser = realm.copyToRealm(user);
        realm.commitTransaction();
        return user;
    }

    /** Offers trips Yerevan - Gyumri leaving at 10:00 on each of the days from now given; answers the first id. */
    private static String offer(String token, int... days) throws Exception {
        StringBuilder form = new StringBuilder("auth_token=" + token + "&trip[start_lat]=40.1792&trip[start_lng]=44.4991"
                + "&trip[end_lat]=40.7894&trip[end_lng]=43.8475&trip[start_location]=Yerevan&trip[end_location]=Gyumri"
                + "&input[start_location][start_location_locality]=Yerevan&input[end_location][end_location_locality]=Gyumri"
                + "&trip[price]=500&trip[free_spaces]=2&car[make]=Lada&car[model]=Niva&car[model_year]=2001&car[car_number]=1");
        for (int i = 0; i < days.length; i++) {
            // The first day becomes the trip's start time and each further day an extra event. A
            // plus sign in the form decodes to a space, so every value reads as the date followed
            // by 10:0.
            form.append(i == 0 ? "&trip[start_time]=" : "&trip[events_attributes][" + i + "][start]]=").append(day(days[i]) + "+10:0");
        }
        return http("POST", "/trips.json", form.toString()).getJSONArray("trips").getJSONObject(0).getString("trip_id");
    }

    /** A new passenger books a seat on the trip and its driver accepts; answers the passenger's token and the request id. */
    private String[] booked(String trip, String driverToken) throws Exception {
        String token = register("Gor", true).getJSONObject("user").getString("auth_token");
        // The new passenger books one seat with the terms accepted. The driver's token then
        // accepts the request, which the my-trips test later sees as the trip's active state.
        String request = http("POST", "/trips/" + trip + "/trip_custommers.json", "auth_token=" + token
                + "&trip_custommer[terms_accepted]=1&trip_custommer[space_count]=1").getJSONObject("trip_custommer").getString("trip_request_id");
        http("POST", "/trips/" + trip + "/trip_custommers/" + request + "/owner_accepted.json", "auth_token=" + driverToken);
        return new String[] {token, request};
    }

    private static String day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // The d.M.yyyy format has no leading zeros, which is how these forms send dates.
        return new SimpleDateFormat("d.M.yyyy").format(day.getTime());
    }

    private static void until(BooleanSupplier done) {
        // Sets a wall-clock limit of 15 s. Between checks the looper runs in 50 ms steps so posted
        // answers get handled.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Screens.wait(50);
        }
    }

    private MainActivity main() {
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = (MainActivity) opened.get(opened.size() - 1).get();
        // Half a second of looper time lets the tabs load. The screens the main screen started are
        // then forgotten, so open sees only later ones.
        Screens.wait(500);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    private static View tab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        Screens.wait(500);
        // Finds the tab's fragment by the tag FragmentPagerAdapter gives it,
        // android:switcher:<pager id>:<position>, and answers its view.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The screen the app started (a new one if it started none). */
    private <T extends Activity> T open(Class<T> type) {
        // Takes the next started screen, if there is one, and requires it to be of the wanted
        // class. A null intent builds a fresh screen, which is how tests open the wizard directly.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent == null || intent.getComponent().getClassName().equals(type.getName()));
        opened.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(opened.get(opened.size() - 1).get());
    }

    private static ViewPager pager(AddTripActivity add) {
        return (ViewPager) add.findViewById(R.id.pager);
    }

    /** The page shown, as the pager has added it (a recreated wizard keeps the ones the system restored). */
    private static Fragment page(AddTripActivity add) {
        // Uses the pager tag with the current position, so after a recreation it finds the
        // fragment restored under that tag.
        return add.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager(add).getCurrentItem());
    }

    /** Taps "next"; answers the error bar's text (null if none), once the pager and the bar have settled. */
    private static String next(AddTripActivity add) {
        add.findViewById(R.id.add_trip_next).performClick();
        Screens.wait(50);
        // The error is read right after the tap, before the pager settles and before the long wait
        // lets loads finish.
        String error = add.findViewById(R.id.toolbar_error_message).isShown()
                ? ((TextView) add.findViewById(R.id.error_message)).getText().toString() : null;
        settle(add);
        Screens.wait(3000);
        return error;
    }

    /** Runs the pager's scroll to its page, which the host's frames would drive. */
    private static void settle(AddTripActivity add) {
        // Sixty frames of 16 ms give about a second of scrolling.
        for (int frame = 0; frame < 60; frame++) {
            pager(add).computeScroll();
            Screens.wait(16);
        }
    }

    /**
     * Picks a place for a route field: the field opens the search screen, which answers the
     * place the way its "ok" does (notes: SearchActivity, the trips issue) and closes.
     */
    private static void place(AddTripActivity add, int field, String city, double lat, double lng) {
        add.findViewById(field).performClick();
        Activity search = Screens.next();
        assertEquals(SearchActivity.class, search.getClass());
        // The location carries the field's title, city and coordinates. It is posted on the
        // default EventBus, where the wizard listens, and then the search screen is finished.
        MyLocation location = new MyLocation(string(field == R.id.start_point ? R.string.choose_a_start : R.string.choose_a_end), 2);
        location.setCity(city);
        location.setLat(lat);
        location.setLng(lng);
        EventBus.getDefault().post(new UpdateLocationEvent(location));
        search.finish();
    }

    private static void route(AddTripActivity add) {
        place(add, R.id.start_point, "Yerevan", 40.1792, 44.4991);
        place(add, R.id.destination, "Gyumri", 40.7894, 43.8475);
    }

    /** Sets the one-time page's date (days from today) and hour through its pickers' listeners. */
    private static void once(Fragment page, int days, int hour, int minute) {
        page.getView().findViewById(R.id.dateEditText).performClick();
        Screens.wait(100);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // The picker is found by the tag the page shows it under. The page itself is called as the
        // date listener, with Calendar's year, month and day.
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) page.getChildFragmentManager().findFragmentByTag("fragment_date_picker_name");
        ((CalendarDatePickerDialogFragment.OnDateSetListener) page).onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
        hour(page, R.id.hourEditText, "fragment_hour_picker_name", hour, minute);
    }

    private static void hour(Fragment page, int field, String tag, int hour, int minute) {
        page.getView().findViewById(field).performClick();
        Screens.wait(100);
        RadialTimePickerDialogFragment picker = (RadialTimePickerDialogFragment) page.getChildFragmentManager().findFragmentByTag(tag);
        ((RadialTimePickerDialogFragment.OnTimeSetListener) page).onTimeSet(picker, hour, minute);
        picker.dismiss();
    }

    /** Taps days (from today) on the regular trip's calendar, as its listener hears them. */
    private static void dates(Fragment page, int... days) {
        CaldroidFragment calendar = (CaldroidFragment) page.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        for (int from : days) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, from);
            // Each day is cut to midnight so repeated calls give equal dates. The regular-trip
            // test relies on a second tap on a day unselecting it.
            day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            day.set(Calendar.MILLISECOND, 0);
            calendar.getCaldroidListener().onSelectDate(day.getTime(), null);
        }
    }

    /** Taps a field that opens a list dialog and picks the item with this text. */
    private static void choose(View page, int field, String item) {
        page.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items come from the latest dialog; a missing item fails with the whole list in the
        // message.
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        assertTrue(item + " not in " + items, items.contains(item));
        shadowOf(dialog).clickOnItem(items.indexOf(item));
    }

    /** Fills the car page with makes and models from the server. */
    private static void car(AddTripActivity add) {
        AddFragment page = (AddFragment) page(add);
        // The progress dialog shows while makes, and then models, load from the server; choosing
        // before it closes would find no items.
        until(() -> !page.mProgressDialog.isShowing());
        choose(page.getView(), R.id.carBrand, "Toyota");
        until(() -> !page.mProgressDialog.isShowing());
        choose(page.getView(), R.id.carModel, "Camry");
        choose(page.getView(), R.id.carYear, "2010");
        ((EditText) page.getView().findViewById(R.id.car_number)).setText("35 OS 123");
    }

    private static void agreeAndSend(AddTripActivity add, int thanksPage) {
        // Ticks the agreement and requires next to raise no error. It then waits for the thanks
        // page: index 6 for a one-time trip, 7 for a regular one, which has separate dates and
        // hours pages.
        page(add).getView().findViewById(R.id.agree).performClick();
        assertEquals(null, next(add));
        until(() -> pager(add).getCurrentItem() == thanksPage);
        settle(add);
    }

    /** The signed-in user's page from the drawer. */
    private static Activity myPage(MainActivity main, int button) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.my_trips, 0);
        // The drawer's my_trips action opens the user's page; its button with the given text opens
        // the list screen that is returned.
        Activity page = Screens.next();
        Screens.click(page.getWindow().getDecorView(), string(button));
        return Screens.next();
    }

    /** My trips as MyTripsActivity lists them, once it has loaded. */
    private static List<MyTrip> myTrips(MyTripsActivity screen, int count) {
        ListView list = (ListView) screen.findViewById(R.id.reviews);
        // The adapter holds one row beyond the trips, so count trips means count + 1 rows.
        until(() -> list.getAdapter().getCount() == count + 1);
        List<MyTrip> trips = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            trips.add((MyTrip) list.getAdapter().getItem(i));
        }
        return trips;
    }

    // --- jobs ---

    @Test
    public void oneTimeTripFromTheTripTabIsOfferedThenListedAndFound() throws Exception {
        // A one-time trip sent from the trip tab must show up in my trips and in the server's
        // search with the values entered. First a regular wizard is abandoned, to check that its
        // dates do not carry over.
        account("Aram", true);
        MainActivity main = main();
        // A regular trip left half way: its dates must not go with the next trip.
        Screens.click(tab(main, 1), string(R.string.trip_often));
        AddTripActivity left = open(AddTripActivity.class);
        route(left);
        next(left);
        dates(page(left), 3, 4);
        next(left);
        hour(page(left), R.id.departureHour, "fragment_departure_hour", 8, 0);
        next(left);
        // Back on the hours page closes the wizard. It is destroyed and dropped from opened at
        // once, so it leaves the EventBus before the next wizard opens.
        left.onBackPressed();
        assertTrue(left.isFinishing());
        opened.remove(opened.size() - 1).destroy();

        Screens.click(tab(main, 1), string(R.string.trip_once));
        AddTripActivity add = open(AddTripActivity.class);
        route(add);
        assertEquals(null, next(add));
        // Tomorrow at 09:05, which the server's start time is checked against at the end.
        once(page(add), 1, 9, 5);
        assertEquals(null, next(add));
        car(add);
        assertEquals(null, next(add));
        // One tap each on the seat and money buttons; the server later reports 2 free spaces and a
        // price of 550.
        add.findViewById(R.id.addSeat).performClick();
        add.findViewById(R.id.addMoney).performClick();
        assertEquals(null, next(add));
        // The pet toggle makes animals_not_allowed false, while smoking stays not allowed.
        add.findViewById(R.id.petToggle).performClick();
        assertEquals(null, next(add));
        ((EditText) add.findViewById(R.id.tripInfoField)).setText("From the Opera");
        agreeAndSend(add, 6);
        assertTrue(Screens.texts(add.getWindow().getDecorView()).contains("Շնորհակալություն Aram Lee"));
        // On the thanks page, next closes the wizard.
        next(add);
        assertTrue(add.isFinishing());

        MyTripsActivity mine = (MyTripsActivity) myPage(main, R.string.my_page_trips);
        MyTrip trip = myTrips(mine, 1).get(0);
        assertEquals("Yerevan - Gyumri new", trip.getLocation() + " " + trip.getState());
        assertTrue(Screens.texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList("550դ.", "Նոր")));
        // Searches by destination coordinates and scans the results for the id taken from my
        // trips; the loop keeps the matching row.
        JSONArray found = http("GET", "/trips.json?per_page=100&end_lat=40.7894&end_lng=43.8475", null).getJSONArray("trips");
        JSONObject offered = null;
        for (int i = 0; i < found.length(); i++) {
            offered = trip.getTripId().equals(found.getJSONObject(i).getString("trip_id")) ? found.getJSONObject(i) : offered;
        }
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The server answers with dd.MM.yyyy HH:mm and leading zeros.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()) + " 09:05", offered.getString("start_time"));
        assertEquals("Toyota Camry", offered.getString("car"));
        assertEquals("2 550 From the Opera false true", offered.getInt("total_free_spaces") + " " + offered.getInt("price") + " "
                + offered.getString("description") + " " + offered.getBoolean("animals_not_allowed") + " " + offered.getBoolean("smoking_not_allowed"));
    }

    /**
     * A regular trip with a way back creates an outward and a return trip for each chosen day.
     */
    @Test
    public void regularTripWithItsWayBackFromTheHomeTab() throws Exception {
        account("Lilit", true);
        MainActivity main = main();
        tab(main, 0).findViewById(R.id.add_trip).performClick();
        AddTripActivity add = open(AddTripActivity.class);
        route(add);
        next(add);
        // The first next moved to the dates page; with no date chosen, next stays there and shows
        // this error.
        assertEquals(string(R.string.select_start_date), next(add));
        dates(page(add), 2, 5, 9);
        // Tapping day 9 a second time unselects it, leaving days 2 and 5.
        dates(page(add), 9);
        assertEquals(null, next(add));
        // The hours page is held before the failing next, since the pager stays on it.
        Fragment hours = page(add);
        assertEquals(string(R.string.select_start_time), next(add));
        hour(hours, R.id.departureHour, "fragment_departure_hour", 7, 30);
        // Asking for the way back makes its hour required as well.
        hours.getView().findViewById(R.id.needComeBack).performClick();
        assertEquals(string(R.string.select_end_time), next(add));
        hour(hours, R.id.comeBackHour, "fragment_comeback_hour", 18, 0);
        assertEquals(null, next(add));
        car(add);
        // Three nexts cross the remaining pages with their defaults.
        next(add);
        next(add);
        next(add);
        agreeAndSend(add, 7);

        // Two days, each there at 7:30 and back at 18:00; the latest first.
        List<String> trips = new ArrayList<>();
        // Two days in two directions give 4 trips. substring(11) drops the dd.MM.yyyy date and its
        // space, leaving only the time, e.g. 07:30.
        for (MyTrip trip : myTrips((MyTripsActivity) myPage(main, R.string.my_page_trips), 4)) {
            trips.add(trip.getStartTime().substring(11) + " " + trip.getLocation() + " " + trip.getState());
        }
        assertEquals(Arrays.asList("18:00 Gyumri - Yerevan new", "07:30 Yerevan - Gyumri new", "18:00 Gyumri - Yerevan new",
                "07:30 Yerevan - Gyumri new"), trips);
    }

    /**
     * Starts with no stored user and taps each of three entry points in three rounds. Signed out,
     * they open login. Signed in but unverified, they open phone verification. Verified, they open
     * the wizard.
     */
    @Test
    public void theThreeEntriesAskForSignInThenThePhoneThenOpenTheWizard() throws Exception {
        Util.currentUser = null;
        MainActivity main = main();
        Screens.click(tab(main, 0), string(R.string.search_trip));
        TripsActivity trips = open(TripsActivity.class);
        // The entries are the once layout on tab 1, the add button on tab 0 and the trips screen's
        // floating button; the views are found once and reused in each round.
        View[] entries = {tab(main, 1).findViewById(R.id.onceLayout), tab(main, 0).findViewById(R.id.add_trip), trips.findViewById(R.id.fab_add)};
        for (int signedIn = 0; signedIn < 3; signedIn++) {
            if (signedIn > 0) {
                account("Hayk", signedIn == 2);
            }
            for (int i = 0; i < entries.length; i++) {
                entries[i].performClick();
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Class<?> expected = signedIn == 0 ? LoginActivity.class : signedIn == 1 ? PhoneVerificationActivity.class : AddTripActivity.class;
                assertEquals(expected.getName(), intent.getComponent().getClassName());
                if (signedIn == 2) {
                    // Only the home tab's button asks the wizard for trip type 1; the other two
                    // ask for 0.
                    assertEquals(i == 1 ? 1 : 0, intent.getIntExtra("tripType", -1));
                }
            }
        }
    }

    @Test
    public void eachPageShowsItsErrorsAndOnlyNextMovesOn() throws Exception {
        // Each page's check must block next with its message, and a swipe must not move past a
        // failing page.
        account("Narek", true);
        // No intent was started here, so open builds the wizard with a fresh one.
        AddTripActivity add = open(AddTripActivity.class);
        assertEquals(string(R.string.start_error), next(add));
        place(add, R.id.start_point, "Yerevan", 40.1792, 44.4991);
        assertEquals(string(R.string.destination_error), next(add));
        // The same place for start and end gives start_end_error.
        place(add, R.id.destination, "Yerevan", 40.1792, 44.4991);
        assertEquals(string(R.string.start_end_error), next(add));
        // A swipe does not skip the checks.
        long now = SystemClock.uptimeMillis();
        // Sends five touch events 10 ms apart: down at x 300, moves to 240, 180 and 120, and up at
        // 60, a leftward drag of 240 pixels.
        for (int i = 0; i < 5; i++) {
            pager(add).dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 300 - 60 * i, 300, 0));
        }
        next(add);
        assertEquals(0, pager(add).getCurrentItem());
        place(add, R.id.destination, "Gyumri", 40.7894, 43.8475);
        assertEquals(null, next(add));

        Fragment time = page(add);
        assertEquals(string(R.string.select_start_date), next(add));
        // Today at 00:00 has already passed, so the page rejects it and the pager stays at 1.
        once(time, 0, 0, 0);
        assertEquals(string(R.string.select_start_time_old), next(add));
        assertEquals(1, pager(add).getCurrentItem());
        once(time, 2, 0, 0);
        assertEquals(null, next(add));
        assertEquals(string(R.string.select_car_make), next(add));
        car(add);
        // Another make takes the model away with it.
        choose(page(add).getView(), R.id.carBrand, "BMW");
        // Choosing BMW cleared the model, so next asks for it; car then picks the original make
        // and model again.
        assertEquals(string(R.string.select_car_model), next(add));
        car(add);
        ((EditText) add.findViewById(R.id.car_number)).setText(" ");
        // A single space counts as no car number.
        assertEquals(string(R.string.select_car_number), next(add));
        ((EditText) add.findViewById(R.id.car_number)).setText("35 OS 123");
        next(add);
        // The buttons leave a cleared price as it is.
        ((EditText) add.findViewById(R.id.moneyPerClient)).setText("");
        // With the price cleared, the seat button still sets the seat count to 1 and leaves the
        // price field empty.
        add.findViewById(R.id.addSeat).performClick();
        assertEquals("1", ((EditText) add.findViewById(R.id.seatCount)).getText().toString());
        ((EditText) add.findViewById(R.id.moneyPerClient)).setText("500");
        next(add);
        next(add);
        // Two nexts cross the next two pages; sending without the agreement is then refused.
        assertEquals(string(R.string.error_accept_agreement), next(add));

        // The server's answer: the signed-in session has ended.
        Realm.getDefaultInstance().beginTransaction();
        // Realm objects change only inside a transaction; the server does not know the token set
        // here.
        Util.currentUser.setToken("ended");
        Realm.getDefaultInstance().commitTransaction();
        page(add).getView().findViewById(R.id.agree).performClick();
        next(add);
        until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Դուք պետք է մուտք գործեք"));
        // After the server's refusal the dialog asks the user to sign in, and the wizard stays on
        // the agreement page, index 5.
        assertEquals(5, pager(add).getCurrentItem());
    }

    /**
     * After each recreation the restored pages must still check their input. Each recreate() runs
     * the full lifecycle, and next acts on the new instance it returns.
     */
    @Test
    public void aWizardTheSystemRecreatesStillChecksEachPageAndSendsTheTrip() throws Exception {
        account("Sona", true);
        // With TRIP_OFTEN the wizard opens on the regular-trip pages.
        ActivityController<AddTripActivity> often = Robolectric.buildActivity(AddTripActivity.class,
                new Intent().putExtra("tripType", AddTripFragment.TRIP_OFTEN)).setup();
        opened.add(often);
        route(often.get());
        next(often.get());
        assertEquals(string(R.string.select_start_date), next(often.recreate().get()));
        dates(page(often.get()), 2);
        assertEquals(null, next(often.get()));
        assertEquals(string(R.string.select_start_time), next(often.recreate().get()));
        // Removed before destroying, so the @After step does not destroy it a second time.
        opened.remove(often);
        often.destroy();

        ActivityController<AddTripActivity> wizard = Robolectric.buildActivity(AddTripActivity.class).setup();
        opened.add(wizard);
        assertEquals(string(R.string.start_error), next(wizard.recreate().get()));
        route(wizard.get());
        assertEquals(null, next(wizard.get()));
        assertEquals(string(R.string.select_start_date), next(wizard.recreate().get()));
        once(page(wizard.get()), 1, 9, 5);
        assertEquals(null, next(wizard.get()));
        assertEquals(string(R.string.select_car_make), next(wizard.recreate().get()));
        car(wizard.get());
        assertEquals(null, next(wizard.get()));
        next(wizard.recreate().get());
        next(wizard.recreate().get());
        assertEquals(string(R.string.error_accept_agreement), next(wizard.recreate().get()));
        // After all these recreations, sending still reaches the thanks page at index 6.
        agreeAndSend(wizard.get(), 6);
    }

    /**
     * My trips is paged ten at a time. The total decides when a second page is fetched, and a pull
     * to refresh starts again from page one.
     */
    @Test
    public void myTripsArePagedByTheTotalAndShowTheirState() throws Exception {
        User me = account("Ani", true);
        MainActivity main = main();
        MyTripsActivity mine = (MyTripsActivity) myPage(main, R.string.my_page_trips);
        until(() -> !mine.findViewById(R.id.loading).isShown());
        // A new account has no trips, so the empty layout shows.
        assertTrue(mine.findViewById(R.id.emptyListLayout).isShown());
        mine.finish();

        // Offers eleven trips, one per day from tomorrow. The first of them gets a seat booked and
        // accepted, which makes it active.
        String first = offer(me.getToken(), 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        String request = booked(first, me.getToken())[1];

        MyTripsActivity again = (MyTripsActivity) myPage(main, R.string.my_page_trips);
        List<MyTrip> trips = myTrips(again, 10);
        assertFalse(again.findViewById(R.id.emptyListLayout).isShown());
        ListView list = (ListView) again.findViewById(R.id.reviews);
        // A scroll offline loads nothing, so the one back online still brings the second page.
        ConnectivityManager network = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        list.setSelection(9);
        Screens.wait(100);
        shadowOf(network).setActiveNetworkInfo(connected);
        // Back online, a further scroll asks for the second page, which brings the eleventh trip.
        list.setSelection(8);
        trips = myTrips(again, 11);
        // The booked trip, the earliest, comes last, while the first row is a later, still new
        // trip.
        assertEquals(first, trips.get(10).getTripId());
        assertEquals("active", trips.get(10).getState());
        assertEquals("new", trips.get(0).getState());
        list.setSelection(10);
        Screens.wait(500);
        assertTrue(Screens.texts(list).contains("Ակտիվ"));
        // Eleven trips plus the extra row.
        assertEquals(12, list.getAdapter().getCount());

        // A pull to refresh shows the first page again, and scrolling loads the next one again.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(again.findViewById(R.id.swipeContainer))).onRefresh();
        // After the refresh only the first ten trips are shown again, and scrolling brings the
        // eleventh back.
        myTrips(again, 10);
        list.setSelection(9);
        assertEquals(first, myTrips(again, 11).get(10).getTripId());
    }

    /**
     * With no reviews, the empty view and its message show. After a passenger of the user's trip
     * posts a review with rating 4, the list shows it with the passenger's name first.
     */
    @Test
    public void reviewsAboutMeWithTheirEmptyView() throws Exception {
        User me = account("Arev", true);
        MainActivity main = main();
        ReviewActivity reviews = (ReviewActivity) myPage(main, R.string.my_page_reviews);
        until(() -> reviews.findViewById(R.id.empty_review_list).isShown());
        assertTrue(Screens.texts(reviews.getWindow().getDecorView()).contains(string(R.string.no_reviews)));
        reviews.finish();

        String trip = offer(me.getToken(), 1);
        String[] booked = booked(trip, me.getToken());
        // The passenger's token posts the review about the driver's user id, for the accepted
        // request.
        http("POST", "/users/" + me.getUserId() + "/trip_custommers/" + booked[1] + "/reviews.json", "auth_token=" + booked[0]
                + "&review[rating]=4.0&review[description]=Careful driver&review[feedback]=");

        ReviewActivity again = (ReviewActivity) myPage(main, R.string.my_page_reviews);
        ListView list = (ListView) again.findViewById(R.id.reviews);
        until(() -> list.getAdapter().getCount() == 1);
        // A short wait lets the rows lay out before their texts are read.
        Screens.wait(200);
        assertFalse(again.findViewById(R.id.empty_review_list).isShown());
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("Careful driver") && texts.get(0).startsWith("Gor "));
        // The rating bar is read from the first child view, after a rating of 4.0 was sent.
        assertEquals(4, (int) ((RatingBar) list.getChildAt(0).findViewById(R.id.ratingBar)).getRating());
    }
}
