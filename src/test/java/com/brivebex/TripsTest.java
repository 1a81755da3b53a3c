/*
 * Robolectric tests drive the trip screens against a running backend, acting both as the app on
 * this device and as other devices that call the backend over HTTP. Each test creates accounts and
 * offers trips through api, opens a screen through main, trips, city or info, waits with until for
 * answers that arrive asynchronously, and then asserts on views, dialogs, toasts and started
 * intents. State is shared through the static accounts counter, the static network saved by
 * online, and Util.currentUser, which start clears and signIn sets. Before each test start resets
 * to signed out, and after each test settle lets late answers land.
 */
package com.brivebex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.Trip;
import com.brivebex.model.User;
import com.brivebex.util.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.ramotion.foldingcell.FoldingCell;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.Backend;
import io.realm.Realm;
import navigator.Navigator;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding and booking trips: a city's trips, the search by places and date, picking a place, the
 * map of trips, a trip and its route, booking seats and the forum. Drivers offer their trips
 * through the backend as their own devices would; the backend keeps the trips of every test, so
 * each test uses its own places or dates.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * Static, so it keeps counting across the test instances JUnit creates; with System.nanoTime
     * in account it keeps each generated email distinct.
     */
    private static int accounts;
    /**
     * Set fresh in start and read for what the server recorded: booking requests, verification
     * codes and forum posts.
     */
    private Backend backend;

    @Before
    public void start() {
        backend = Backend.start();
        // Each test starts signed out, which the booking and forum tests rely on to reach
        // LoginActivity first.
        Util.currentUser = null;
    }

    /** Lets the answers still on their way arrive in this test, not in the next one. */
    @After
    public void settle() throws Exception {
        // Twenty rounds of Screens.wait(20) plus a 20 ms sleep give at least 400 ms of real time
        // for background answers.
        for (int i = 0; i < 20; i++) {
            Screens.wait(20);
            Thread.sleep(20);
        }
    }

    @Test
    public void cityGridOpensItsTripsWhoseCellsUnfoldAndOpenTheirParts() throws Exception {
        String driver = account("Aram", true);
        // Two days ahead at 9:00 with three seats; "9:0" is valid because offer builds "d.M.yyyy
        // H:m" times.
        String id = offer(driver, "Kapan", "Meghri", 2, "9:0", 3);
        TripsCityListActivity city = city(7);   // the grid's eighth city, Meghri
        ListView list = (ListView) city.findViewById(R.id.mainListView);
        // The city list loads asynchronously, so the test waits until the new trip's id appears.
        until(() -> ids(list).contains(id));

        // A tap unfolds the cell, whose parts open the trip, its route, its driver and booking.
        list.setSelection(ids(list).indexOf(id));
        // After setSelection the list needs a pass to lay out the row before getChildAt can find
        // it.
        Screens.wait(100);
        // A ListView only holds views for visible rows, so the child index is the adapter position
        // minus the first visible position.
        FoldingCell cell = (FoldingCell) list.getChildAt(ids(list).indexOf(id) - list.getFirstVisiblePosition());
        list.performItemClick(cell, ids(list).indexOf(id), 0);
        // The fold animation needs time before isUnfolded reports the new state.
        Screens.wait(1500);
        assertTrue(cell.isUnfolded());
        cell.findViewById(R.id.trip_info).performClick();
        assertEquals(TripInfoActivity.class, Screens.next().getClass());
        cell.findViewById(R.id.map_image).performClick();
        assertEquals(TripMapViewActivity.class, Screens.next().getClass());
        cell.findViewById(R.id.user).performClick();
        Intent profile = shadowOf(city).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile extra must be the owner id that the backend returns in the trip's own JSON.
        assertEquals(api("GET", "/trips/" + id + ".json").getString("trip_owner_id"), profile.getStringExtra("userId"));
        cell.findViewById(R.id.book).performClick();
        assertEquals(LoginActivity.class, Screens.next().getClass());
        signIn(account("Lusine", true));
        cell.findViewById(R.id.book).performClick();
        // The seat picker's upper bound is the three free seats offered above.
        assertEquals(3, picker().getMaxValue());
        // Closes the booking dialog so the next item click reaches the cell again.
        ShadowDialog.getLatestDialog().dismiss();
        list.performItemClick(cell, ids(list).indexOf(id), 0);
        Screens.wait(1500);
        assertFalse(cell.isUnfolded());

        // Pull to refresh shows a trip offered since.
        String later = offer(driver, "Kapan", "Meghri", 2, "18:30", 2);
        pull((SwipeRefreshLayout) city.findViewById(R.id.tripRefreshLayout));
        // indexOf gives -1 for a missing id, so this wait also needs the 18:30 trip to have
        // arrived and to sort after the 9:00 one.
        until(() -> ids(list).indexOf(later) > ids(list).indexOf(id));
    }

    @Test
    public void cityListEmptiesWhenItsLastTripIsTakenAndAPullOfflineStops() throws Exception {
        String driver = account("Ashot", true);
        String id = offer(driver, "Yerevan", "Masis", 3, "10:0", 1);
        TripsCityListActivity city = city(6);   // Masis
        ListView list = (ListView) city.findViewById(R.id.mainListView);
        // Masis is used only by this test, so after a full load the list holds exactly this trip,
        // shown as a single row.
        until(() -> ids(list).equals(Arrays.asList(id)) && list.getChildCount() == 1);
        // Its one seat taken, the trip leaves the list at the next pull; offline a pull stops at once.
        String request = api("POST", "/trips/" + id + "/trip_custommers.json", "auth_token", token(account("Mane", true)),
                "trip_custommer[terms_accepted]", "1", "trip_custommer[space_count]", "1")
                .getJSONObject("trip_custommer").getString("trip_request_id");
        // The driver accepts the passenger's request, which takes the trip's only seat.
        api("POST", "/trips/" + id + "/trip_custommers/" + request + "/owner_accepted.json", "auth_token", token(driver));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) city.findViewById(R.id.tripRefreshLayout);
        pull(pull);
        // The emptiness check is valid only after the refresh finishes and the spinner stops.
        until(() -> !pull.isRefreshing());
        Screens.wait(100);
        assertEquals(0, list.getChildCount());
        assertTrue(city.findViewById(R.id.emptyLayout).isShown());
        // Going offline first saves the current network info, so the online(true) call below can
        // restore it.
        online(false);
        pull(pull);
        // Checked right after the pull with no waiting: offline, the refresh ends at once.
        assertFalse(pull.isRefreshing());
        // Restored so the rest of the test and later tests have a network.
        online(true);
    }

    @Test
    public void searchFindsTripsBetweenTwoPlacesOnADateInPages() throws Exception {
        String driver = account("Karen", true);
        List<String> onTheDay = new ArrayList<>();
        // Twelve trips on day 210, one per hour from 6:15 to 17:15, which is more than one page.
        for (int hour = 6; hour < 18; hour++) {
            onTheDay.add(offer(driver, "Yerevan", "Gyumri", 210, hour + ":15", 3));
        }
        // The same route a day later and a different destination on the same day, neither of which
        // may appear in the results.
        offer(driver, "Yerevan", "Gyumri", 211, "8:0", 3);
        offer(driver, "Yerevan", "Dilijan", 210, "8:0", 3);
        TripsActivity trips = trips();
        // Partial, differently cased input is enough because the pick comes from the suggestion
        // list.
        pick(trips, R.id.start_point, "Yerev", "Yerevan, Armenia");
        pick(trips, R.id.destination, "gyu", "Gyumri, Armenia");
        // The field keeps only the locality, not the full suggestion "Yerevan, Armenia".
        assertEquals("Yerevan", text(trips, R.id.start_point));
        assertEquals("Gyumri", text(trips, R.id.destination));
        trips.findViewById(R.id.dateTime).performClick();
        Calendar day = day(210);
        // Calls the date callback directly; no DatePicker is passed because the activity gets only
        // the numbers.
        trips.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        until(() -> !trips.mProgressDialog.isShowing());
        ListView list = (ListView) trips.findViewById(R.id.listview);
        // The first page holds ten trips in time order, from 6:15 through 15:15.
        assertEquals(onTheDay.subList(0, 10), ids(list));
        // Settling offline loads nothing, so the next page is still the second.
        online(false);
        // onScroll reports the current window, and only the idle state that follows triggers
        // loading.
        trips.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        trips.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        online(true);

        // The list settling after a scroll loads the next page; a refresh starts again from the first.
        for (int round = 0; round < 2; round++) {
            // Each round loads the second page (the last two trips) and then refreshes back to the
            // first ten, so the second round shows the refresh reset the page count.
            trips.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
            trips.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            until(() -> ids(list).equals(onTheDay));
            trips.onRefresh();
            until(() -> ids(list).equals(onTheDay.subList(0, 10)));
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aPlaceIsPickedFromSuggestionsOrOnTheMapAndComesBack() throws Exception {
        // "Abovyan Street" matches the "Street" entry in PLACES, so offer sends its coordinates
        // with the locality Yerevan and the street as the route.
        String id = offer(account("Hayk", true), "Dilijan", "Abovyan Street", 220, "7:30", 2);
        TripsActivity trips = trips();
        trips.findViewById(R.id.start_point).performClick();
        SearchActivity search = (SearchActivity) Screens.next();
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.place_autocomplete_search_input);
        // The hint shows which side, start or destination, is being picked.
        assertEquals(trips.getString(R.string.choose_a_start), field.getHint().toString());
        suggest(field, "yerevan");
        assertEquals(Arrays.asList("Yerevan, Armenia", "Mashtots Avenue, Yerevan, Armenia",
                "Abovyan Street, Yerevan, Armenia"), suggestions(field));
        choose(field, "dili", "Dilijan, Armenia");
        search.findViewById(R.id.ok).performClick();
        // OK closes the picker and hands the place back to TripsActivity.
        assertTrue(search.isFinishing());
        assertEquals("Dilijan", text(trips, R.id.start_point));

        // On the map: the device is on Abovyan Street, and a tap near it names the street.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.1842);
        here.setLongitude(44.5195);
        shadowOf((LocationManager) trips.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        trips.findViewById(R.id.destination).performClick();
        // Built through a controller from the started intent so the test can later run its pause,
        // stop and destroy steps.
        ActivityController<SearchActivity> picking = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        search = picking.get();
        Screens.wait(500);
        field = (AutoCompleteTextView) search.findViewById(R.id.place_autocomplete_search_input);
        // Emptied so the tap's result is the only text in the field.
        field.setText("");
        View map = search.getSupportFragmentManager().findFragmentById(R.id.googleMap).getView();
        // A down and up event 40 px right of the map's center make one tap near the device's
        // position.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2 + 40, map.getHeight() / 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2 + 40, map.getHeight() / 2, 0));
        Screens.wait(100);
        assertEquals("Abovyan Street,Yerevan", field.getText().toString());
        search.findViewById(R.id.ok).performClick();
        assertEquals("Abovyan Street,Yerevan", text(trips, R.id.destination));
        // Closed, it stops the GPS updates it asked for.
        picking.pause().stop().destroy();
        assertTrue(shadowOf((LocationManager) trips.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().isEmpty());
        // With start Dilijan and destination the street, the search now finds the trip offered at
        // the top of the test.
        until(() -> ids((ListView) trips.findViewById(R.id.listview)).contains(id));

        // Clearing the field takes that side out of the search.
        trips.findViewById(R.id.start_point).performClick();
        search = (SearchActivity) Screens.next();
        // The clear button empties the field, and OK then sends back an empty place.
        search.findViewById(R.id.place_autocomplete_clear_button).performClick();
        search.findViewById(R.id.ok).performClick();
        assertEquals("", text(trips, R.id.start_point));
    }

    @Test
    public void mapOfTripsHasAMarkerPerTripAndEachOpensItsOwnTrip() throws Exception {
        String driver = account("Narek", true);
        // soon gives a full "d.M.yyyy H:m" time, which offer uses as is, so the days argument is
        // ignored here.
        String first = offer(driver, "Yerevan", "Gyumri", 0, soon(61), 2);
        offer(driver, "Ijevan", "Dilijan", 0, soon(62), 2);
        // The start ends with "Street", so offer sends the locality Yerevan: this trip shares the
        // "Yerevan - Gyumri" title with the first trip but has a different start.
        String second = offer(driver, "Abovyan Street", "Gyumri", 0, soon(63), 3);
        TripsActivity trips = trips();
        // The first button opens the menu of buttons, and only then can the map button be tapped.
        trips.findViewById(R.id.fab).performClick();
        trips.findViewById(R.id.fab_map_view).performClick();
        MapTripsActivity map = (MapTripsActivity) Screens.next();
        until(() -> map.tripList.size() > 0 && !map.mProgressDialog.isShowing());
        List<String> shown = new ArrayList<>();
        for (Trip trip : map.tripList) {
            shown.add(trip.getTripId());
        }
        // Trips from other tests may also be on the map, so the check is for containment, not
        // equality.
        assertTrue(shown.contains(first) && shown.contains(second));
        ViewGroup surface = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The surface holds one view per trip until an info window opens.
        assertEquals(map.tripList.size(), surface.getChildCount());

        // Each marker of the one route (two starts in Yerevan) brings its own trip first in the
        // list, and its info window (the map's last view once open) opens that trip.
        List<String> opened = new ArrayList<>();
        // The pin count is fixed before the loop because each opened info window adds a view to
        // the surface.
        for (int i = 0, pins = surface.getChildCount(); i < pins; i++) {
            if ("Yerevan - Gyumri".contentEquals(surface.getChildAt(i).getContentDescription())) {
                surface.getChildAt(i).performClick();
                // Tapping a marker moves its trip to the top of the list below the map.
                String listed = map.getItem(0).getTripId();
                surface.getChildAt(surface.getChildCount() - 1).performClick();
                // Records the listed id with the free seats that the opened trip shows.
                opened.add(listed + " " + text(Screens.next(), R.id.freePlacesCount));
            }
        }
        // The free-seat text ends in a space; the list also checks that the markers come in the
        // order the trips were offered.
        assertEquals(Arrays.asList(first + " 2 ", second + " 3 "), opened);
        // A row opens its trip.
        Screens.wait(500);
        // The first row of the recycler list opens trip info.
        map.mRecyclerView.getChildAt(0).performClick();
        assertEquals(TripInfoActivity.class, Screens.next().getClass());
    }

    @Test
    public void tripInfoShowsTheTripAndSharesIt() throws Exception {
        // "14:5" is shown as 14:05 on the info screen.
        String id = offer(account("Gor", true), "Yerevan", "Gyumri", 5, "14:5", 4);
        // A trip's push opens it by id, for a signed-in user.
        signIn(account("Ani", true));
        // Opens the screen only with the tripId extra, so the trip is fetched by id.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TripInfoActivity.class).putExtra("tripId", id);
        TripInfoActivity info = Robolectric.buildActivity(TripInfoActivity.class, push).setup().get();
        until(() -> text(info, R.id.destinationAddressTextView).length() > 0);
        assertEquals(Arrays.asList("Yerevan - Gyumri", day(5, "dd.MM.yyyy") + " 14:05", "1500\u0564.", "Gor Driver",
                "Toyota Camry", "4 ", "A quiet ride, one bag each"), Arrays.asList(text(info, R.id.destinationAddressTextView),
                text(info, R.id.dateTimeTextView), text(info, R.id.priceTextView), text(info, R.id.nameLastname),
                text(info, R.id.carName), text(info, R.id.freePlacesCount), text(info, R.id.tripDescription)));
        // 1500 drams for the 87 km from Yerevan to Gyumri (as the crow flies) is cheap.
        assertEquals(info.getResources().getColor(R.color.colorPrimaryDark),
                ((TextView) info.findViewById(R.id.priceTextView)).getCurrentTextColor());
        // car[smoking_not_allowed] is "1" in every offer, so the no-smoking icon shows.
        assertEquals(R.mipmap.no_smoke, shadowOf(((ImageView) info.findViewById(R.id.smokePermission)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.pet, shadowOf(((ImageView) info.findViewById(R.id.petPermission)).getDrawable()).getCreatedFromResId());
        // The route image loads asynchronously.
        until(() -> ((ImageView) info.findViewById(R.id.googleMap)).getDrawable() != null);

        shadowOf(info).clickMenuItem(R.id.item_share);
        // The shared text is the trip's link, which ends in its id.
        assertEquals("https://ridepool.example/trips/" + id, shadowOf(info).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        info.findViewById(R.id.userAvatar).performClick();
        // The avatar opens the driver's profile with the owner id from the backend.
        assertEquals(api("GET", "/trips/" + id + ".json").getString("trip_owner_id"),
                shadowOf(info).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void routeOfATripIsDrawnFromTheDirections() throws Exception {
        String id = offer(account("Tigran", true), "Yerevan", "Gyumri", 6, "10:0", 2);
        // Tapping the static route image on the info screen opens the route map.
        info(id).findViewById(R.id.googleMap).performClick();
        TripMapViewActivity route = (TripMapViewActivity) Screens.next();
        // GoogleMap offers no public getter for drawn polylines, so the private list is read by
        // reflection.
        Field polylines = GoogleMap.class.getDeclaredField("polylines");
        polylines.setAccessible(true);
        // Waits both for the map to be ready and for the directions to arrive and draw one line.
        until(() -> route.mMap != null && ((List<?>) polylines.get(route.mMap)).size() == 1);
        List<LatLng> points = ((Polyline) ((List<?>) polylines.get(route.mMap)).get(0)).getPoints();
        // The line has two points here: the start in Yerevan and the end in Gyumri, with
        // coordinates from PLACES.
        assertEquals(2, points.size());
        assertEquals(40.1792, points.get(0).latitude, 1e-5);
        assertEquals(43.8475, points.get(1).longitude, 1e-5);
        assertTrue(Screens.show(route).contains("Yerevan - Gyumri"));
    }

    @Test
    public void bookingAsksForSeatsAndTermsAndSendsTheRequest() throws Exception {
        String id = offer(account("Vahe", true), "Yerevan", "Dilijan", 7, "11:0", 3);
        String passenger = account("Sona", true);
        signIn(passenger);
        TripInfoActivity info = info(id);
        info.findViewById(R.id.book).performClick();
        NumberPicker seats = picker();
        // The seat choice ranges from 1 to the trip's three free seats.
        assertEquals(1, seats.getMinValue());
        assertEquals(3, seats.getMaxValue());
        // Typed, as a user may, once the dialog is laid out: the picker takes the number when its
        // field loses focus.
        Screens.wait(100);
        // The picker's text field has an id inside the framework, looked up by name in the system
        // resources.
        EditText typed = (EditText) seats.findViewById(android.content.res.Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        typed.requestFocus();
        typed.setText("2");
        book(true);
        // String.valueOf turns a missing toast into "null", which keeps the wait from throwing.
        until(() -> info.getString(R.string.book_trip_sent).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The backend records the request as its state, the seat count and the passenger's email.
        assertEquals(Arrays.asList("new 2 " + passenger), backend.requests(id));
    }

    @Test
    public void forumPostsNeedTextAndShowTheBanner() throws Exception {
        String email = account("Armen", true);
        TripsActivity trips = trips();
        trips.findViewById(R.id.fab).performClick();
        // Posting to the forum needs a signed-in user, so the first tap leads to LoginActivity.
        trips.findViewById(R.id.search).performClick();
        assertEquals(LoginActivity.class, Screens.next().getClass());
        signIn(email);
        trips.findViewById(R.id.search).performClick();
        // Whitespace alone is refused: the dialog stays open with the forum error on its field.
        android.support.v7.app.AlertDialog dialog = forum("  ");
        assertTrue(dialog.isShowing());
        assertEquals(trips.getString(R.string.forum_error), ((EditText) dialog.findViewById(R.id.message)).getError().toString());
        // The refused dialog is still the latest one, so the real post is typed into the same
        // dialog.
        forum("Need a ride to Gyumri on Friday");
        until(() -> trips.findViewById(R.id.toolbar_success).isShown());
        assertEquals(trips.getString(R.string.your_forum_is_added), text(trips, R.id.toolbarSuccessText));
        // The backend keeps the user's latest post.
        assertEquals("Need a ride to Gyumri on Friday", backend.forum(email));

        // The city list's button posts the same way.
        city(0).findViewById(R.id.forum).performClick();
        forum("Anyone from Kapan?");
        // A second post by the same user replaces what backend.forum returns.
        until(() -> "Anyone from Kapan?".equals(backend.forum(email)));

        // A post the server refuses (the session has ended) stays in the open dialog with the error.
        Realm.getDefaultInstance().beginTransaction();
        Util.currentUser.setToken("ended");
        Realm.getDefaultInstance().commitTransaction();
        trips.findViewById(R.id.search).performClick();
        android.support.v7.app.AlertDialog refused = forum("Two seats to Dilijan?");
        EditText message = (EditText) refused.findViewById(R.id.message);
        // The refusal arrives asynchronously as an error on the message field.
        until(() -> message.getError() != null);
        assertTrue(refused.isShowing());
        // The server's refusal text appears in the field's error.
        assertTrue(message.getError().toString().contains("Դուք պետք է մուտք գործեք"));
        // The typed post is kept so the user can send it again.
        assertEquals("Two seats to Dilijan?", message.getText().toString());
    }

    @Test
    public void bookingIsRefusedSignedOutUnverifiedWithoutTermsTwiceOrOnOnesOwnTrip() throws Exception {
        String driver = account("Levon", true);
        String id = offer(driver, "Gyumri", "Yerevan", 8, "12:0", 2);
        TripInfoActivity info = info(id);
        // Signed out, Book leads to LoginActivity.
        info.findViewById(R.id.book).performClick();
        assertEquals(LoginActivity.class, Screens.next().getClass());
        // An account whose phone is not verified is sent to PhoneVerificationActivity instead of
        // the booking dialog.
        signIn(account("Nare", false));
        info.findViewById(R.id.book).performClick();
        assertEquals(PhoneVerificationActivity.class, Screens.next().getClass());

        signIn(account("Ruzan", true));
        info.findViewById(R.id.book).performClick();
        book(false);
        // Without the terms ticked, the dialog's message is the agreement error and nothing is
        // sent.
        assertEquals(info.getString(R.string.error_accept_agreement), alert());
        info.findViewById(R.id.book).performClick();
        book(true);
        // The first booking with the terms ticked creates exactly one request.
        until(() -> backend.requests(id).size() == 1);
        info.findViewById(R.id.book).performClick();
        book(true);
        // The second attempt is refused by the server, and its message is shown in an alert.
        until(() -> alert().equals("Դուք արդեն ամրագրել եք այս ուղևորությունը"));
        assertEquals(1, backend.requests(id).size());

        // The driver gets the error bar on the own trip.
        signIn(driver);
        info.findViewById(R.id.book).performClick();
        Screens.wait(100);
        assertEquals(info.getString(R.string.error_book), text(info, R.id.error_message));
        assertTrue(info.findViewById(R.id.toolbar_error_message).isShown());
    }

    /**
     * Each entry is "name latitude longitude" separated by single spaces, so split(" ") gives
     * three parts; offer matches a place whose text ends with the name, so "Abovyan Street" takes
     * "Street".
     */
    private static final List<String> PLACES = Arrays.asList("Yerevan 40.1792 44.4991", "Street 40.1842 44.5195",
            "Gyumri 40.7894 43.8475", "Dilijan 40.7417 44.8636", "Ijevan 40.8756 45.1492", "Masis 40.0667 44.4333",
            "Kapan 39.2076 46.4057", "Meghri 38.9017 46.2467");

    /** Offers a trip as a driver's device does, leaving in days at "H:m" (or at "d.M.yyyy H:m"); returns its id. */
    private static String offer(String email, String from, String to, int days, String time, int seats) throws Exception {
        String[] start = null;
        String[] end = null;
        // The loop keeps the last match for each side; a place that matches no entry leaves its
        // array null, and the lookups below then throw.
        for (String place : PLACES) {
            start = from.endsWith(place.split(" ")[0]) ? place.split(" ") : start;
            end = to.endsWith(place.split(" ")[0]) ? place.split(" ") : end;
        }
        // Only a destination street gets a route field; a start street sends the locality Yerevan
        // and no route.
        boolean street = to.endsWith("Street");
        // For example, days 2 and "9:0" send the start time as day(2, "d.M.yyyy") + " 9:0"; the id
        // is read from the first trip in the answer's "trips" array.
        return api("POST", "/trips.json", "auth_token", token(email), "trip[start_lat]", start[1], "trip[start_lng]", start[2],
                "trip[end_lat]", end[1], "trip[end_lng]", end[2],
                "input[start_location][start_location_locality]", from.endsWith("Street") ? "Yerevan" : from,
                "input[end_location][end_location_locality]", street ? "Yerevan" : to,
                "input[end_location][end_location_route]", street ? to : "",
                "trip[start_time]", time.contains(".") ? time : day(days, "d.M.yyyy") + " " + time,
                "trip[price]", "1500", "trip[free_spaces]", String.valueOf(seats), "car[make]", "Toyota", "car[model]", "Camry",
                "car[model_year]", "2012", "car[car_number]", "35 OS 123", "car[smoking_not_allowed]", "1",
                "trip[description]", "A quiet ride, one bag each").getJSONArray("trips").getJSONObject(0).getString("trip_id");
    }

    private static Calendar day(int days) {
        // Keeps the current time of day; adding days rolls the month and year over as needed.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static String day(int days, String pattern) {
        // Formats with the default locale.
        return new SimpleDateFormat(pattern).format(day(days).getTime());
    }

    /** The time in minutes from now, as "d.M.yyyy H:m". */
    private static String soon(int minutes) {
        // 60000L makes the multiplication long, so large minute counts do not overflow int.
        return new SimpleDateFormat("d.M.yyyy H:m").format(System.currentTimeMillis() + minutes * 60000L);
    }

    /** A new account, its phone verified if asked; returns its email (the password is "secret1"). */
    private String account(String firstName, boolean verified) throws Exception {
        // For example, the third account made in this JVM starts "trips3.", and nanoTime keeps
        // addresses distinct across runs against the same backend.
        String email = "trips" + (++accounts) + "." + System.nanoTime() + "@example.com";
        api("POST", "/users.json", "user[first_name]", firstName, "user[last_name]", "Driver",
                "user[password]", "secret1", "user[email]", email);
        if (verified) {
            // A phone made from the email's hash: the hash modulo ten million, padded to seven
            // digits after a 9; a hash of 12345 gives "90012345".
            String phone = "9" + String.format("%07d", Math.abs(email.hashCode()) % 10000000);
            String token = token(email);
            // "%2B" is the form-encoded plus sign of the country code, because api sends values
            // without encoding them.
            api("PUT", "/send_verification_code.json", "auth_token", token, "user[phone]", phone, "user[phone_code]", "%2B374");
            // backend.code gives the verification code sent to that phone, which completes
            // verification.
            api("PUT", "/verify_user_phone.json", "auth_token", token, "user[verification_code]", backend.code(phone));
        }
        return email;
    }

    private static String token(String email) throws Exception {
        // Signs in with the shared password and returns the session's auth_token from the answer's
        // user object.
        return api("POST", "/users/sign_in.json", "user[email]", email, "user[password]", "secret1")
                .getJSONObject("user").getString("auth_token");
    }

    /** A call to the backend as another device makes it (form values go as typed). */
    private static JSONObject api(String method, String path, String... form) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL("https://rides.example" + path).openConnection();
        call.setRequestMethod(method);
        // form holds name and value pairs in turn; with no pairs the call is sent with no body.
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                // Only spaces are encoded (as '+'); any other character goes as written, which is
                // why callers pre-encode '+'.
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(form[i + 1].replace(' ', '+'));
            }
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            call.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        // Answers with status 400 or above are read from the error stream, so refusals come back
        // as JSON too; the "\A" delimiter reads the whole body as one token.
        return new JSONObject(new Scanner(call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream(),
                "UTF-8").useDelimiter("\\A").next());
    }

    /** Signs in on this device as LoginActivity does: the session cookie, the stored user, Util.currentUser. */
    private static void signIn(String email) throws Exception {
        // A one-element array lets the anonymous callback hand the answer back to this method.
        String[] answer = new String[1];
        BriveBexHttpClient.getApiService("https://rides.example/", RuntimeEnvironment.getApplication())
                .login(email, "secret1", new Callback<String>() {
                    public void success(String body, Response response) {
                        answer[0] = body;
                    }

                    public void failure(RetrofitError error) {
                        // A failure leaves "", so the JSONObject parse below throws and fails the
                        // test.
                        answer[0] = "";
                    }
                });
        until(() -> answer[0] != null);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Earlier stored users are deleted so only the new user remains.
        realm.where(User.class).findAll().deleteAllFromRealm();
        // copyToRealm returns the managed copy, which later code changes inside transactions.
        Util.currentUser = realm.copyToRealm(Util.createUserFromJson(new JSONObject(answer[0])));
        realm.commitTransaction();
    }

    /**
     * The network info saved by the last online(false), for online(true) to restore.
     */
    private static NetworkInfo network;

    /** The phone loses its network, or finds it again. */
    private static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only going offline reads the current network; before any online(false), online(true)
        // would set no network.
        network = on ? network : manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    /** A pull on the layout: it shows its spinner and tells its listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing shows the spinner without telling the listener, hence the direct onRefresh
        // call.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, each a Screens.wait(20) plus a 10 ms sleep, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Screens.wait(20);
            Thread.sleep(10);
        }
        // Checked once more so a timeout fails with an assertion.
        assertTrue(done.call());
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.wait(500);
        // Cleared so later checks of started activities see only what the test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** TripsActivity as the home tab's "Find a trip" opens it, its first page loaded. */
    private static TripsActivity trips() throws Exception {
        MainActivity main = main();
        // Finds the home tab's button by its text.
        Screens.click(main.getWindow().getDecorView(), main.getString(R.string.search_trip));
        TripsActivity trips = (TripsActivity) Screens.next();
        // The adapter is set once the first page has arrived.
        until(() -> ((ListView) trips.findViewById(R.id.listview)).getAdapter() != null);
        return trips;
    }

    /** TripsCityListActivity as a tap on the home tab's grid opens it for the city at index. */
    private static TripsCityListActivity city(int index) {
        GridView grid = (GridView) main().findViewById(R.id.masonry_grid);
        // Scrolls the grid so the cell at that index has a view.
        grid.setSelection(index);
        Screens.wait(100);
        // As with lists, the child index is relative to the first visible cell.
        grid.getChildAt(index - grid.getFirstVisiblePosition()).performClick();
        return (TripsCityListActivity) Screens.next();
    }

    /** TripInfoActivity for a trip, as a row of the app's trip lists opens it. */
    private static TripInfoActivity info(String id) throws Exception {
        // The trip is put into Navigator before TripInfoActivity is started.
        Navigator.from(RuntimeEnvironment.getApplication()).put(Util.createTrip(api("GET", "/trips/" + id + ".json")))
                .start(TripInfoActivity.class);
        return (TripInfoActivity) Screens.next();
    }

    /** Picks a place for one of the search fields through SearchActivity's suggestions. */
    private static void pick(TripsActivity trips, int field, String typed, String suggestion) throws Exception {
        trips.findViewById(field).performClick();
        SearchActivity search = (SearchActivity) Screens.next();
        choose((AutoCompleteTextView) search.findViewById(R.id.place_autocomplete_search_input), typed, suggestion);
        search.findViewById(R.id.ok).performClick();
        // Picking a place reloads the search, which shows the progress dialog until the answer
        // arrives.
        until(() -> !trips.mProgressDialog.isShowing());
    }

    /** Types and taps a suggestion in the list under the field. */
    private static void choose(AutoCompleteTextView field, String typed, String suggestion) throws Exception {
        suggest(field, typed);
        // The widget opens its list when its window has the focus, which no window has here.
        field.showDropDown();
        // The popup holding the rows is private, so it is read by reflection.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView rows = ((ListPopupWindow) popup.get(field)).getListView();
        // A suggestion that is not listed gives -1, and getView then fails.
        int position = suggestions(field).indexOf(suggestion);
        // Clicks with the row view built by the adapter, using the position as the id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        Screens.wait(100);
    }

    private static void suggest(AutoCompleteTextView field, String typed) throws Exception {
        Screens.wait(100);
        // requestFocus alone is not enough here, so the shadow is also told which view has focus.
        field.requestFocus();
        // Robolectric reports the focus the test gives the activity.
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(typed);
        // Suggestions arrive asynchronously after the text changes.
        until(() -> field.getAdapter().getCount() > 0);
    }

    private static List<String> suggestions(AutoCompleteTextView field) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            // Uses each item's string form, which is what the rows display.
            texts.add(field.getAdapter().getItem(i).toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ids of the trips a list shows. */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // With no adapter yet the result is empty; items that are not Trip objects are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Trip) {
                ids.add(((Trip) item).getTripId());
            }
        }
        return ids;
    }

    /** The seat count of the booking dialog; the terms box follows it. */
    private static NumberPicker picker() {
        // The dialog's custom frame holds one layout whose first child is the picker and whose
        // second child is the terms box.
        ViewGroup custom = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        return (NumberPicker) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
    }

    /** In the booking dialog: ticks the terms or not, then taps Book. */
    private static void book(boolean terms) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) ((ViewGroup) picker().getParent()).getChildAt(1)).setChecked(terms);
        // Book is the dialog's positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.wait(100);
    }

    private static String alert() {
        // The text of the latest dialog's message, used for alerts that answer a booking.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Types the text in the forum dialog and taps Add. */
    private static android.support.v7.app.AlertDialog forum(String text) {
        // The forum dialog uses the support library's AlertDialog, not the framework one used for
        // booking.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.wait(100);
        // Returned so callers can check whether it stayed open and whether its field shows an
        // error.
        return dialog;
    }
}
