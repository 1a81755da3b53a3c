/*
 * A trip-creation pager page where the user picks a start and a destination. It writes both into
 * the shared draft options held by AppController and fetches the route's distance and duration.
 * Taps on either field open SearchActivity with the matching MyLocation, and picks come back as
 * UpdateLocationEvent, which sets the field text and coordinate options. A NotifyPageChange naming
 * this page runs validated(), which stores address options, shows a progress dialog and starts
 * DownloadTask. DownloadTask hands its response to ParserTask, which stores distance and duration
 * and dismisses the dialog. EventBus registration spans onAttach to onDetach.
 */
package com.brivebex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.brivebex.AddTripActivity;
import com.brivebex.AppController;
import com.brivebex.R;
import com.brivebex.SearchActivity;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;
import com.brivebex.event.UpdateLocationEvent;
import com.brivebex.model.MyLocation;
import com.brivebex.util.DirectionsJSONParser;
import com.brivebex.util.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import butterknife.Bind;
import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;
import navigator.Navigator;

public class StartEndPointFragment extends AddFragment {
    @Bind(R.id.start_point)
    TextView startLocation;
    @Bind(R.id.destination)
    TextView destinationLocation;
    @Bind(R.id.approve)
    CheckBox approve;
    /**
     * Both are null until onCreateView sets placeholders titled with the choose-a-start and
     * choose-a-end strings, with type 2. onEvent(UpdateLocationEvent) then swaps in picked places,
     * using the event's title to tell start from end.
     */
    public MyLocation startLocationObj = null;
    public MyLocation endLocationObj = null;
    /**
     * Matched against NotifyPageChange pages. onAttach sets it from the arguments, and
     * setPagerPosition may change it.
     */
    private int POSITION_IN_PAGER;
    /**
     * Set by the two-argument constructor and again from the context in onAttach, so a fragment
     * the system recreates still has it. The host must be an AddTripActivity or that cast throws.
     * validated() reports its errors through it.
     */
    private AddTripActivity activity;
    /**
     * Set in onCreateView and shared with the other pages. validated(), onEvent and ParserTask add
     * or remove trip options on it.
     */
    private AppController app;
    private View mFragmentView;

    public StartEndPointFragment() {
    }

    /**
     * The position is also stored in the arguments because onAttach reads it back from there,
     * which survives recreation through the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    public StartEndPointFragment(int position, AddTripActivity activity) {
        this.POSITION_IN_PAGER = position;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * Checks run in order: start not empty, destination not empty, then the two texts different
     * ignoring case. The first failure sets a field error or shows an activity message and returns
     * false. On success it writes the address options, shows the dialog and starts the download.
     * It returns true before distance and duration arrive. For example, "Main St,Town" against
     * "main st,town" fails the third check.
     */
    private boolean validated() {
        boolean validated = false;
        String startLocationString = startLocation.getText().toString().trim();
        if (startLocationString.isEmpty()) {
            startLocation.setError(getResources().getString(R.string.start_error));
            activity.showErrorMessage(getResources().getString(R.string.start_error));

        } else {
            startLocation.setError(null);
            String destinationLocationString = destinationLocation.getText().toString().trim();
            if (destinationLocationString.isEmpty()) {
                destinationLocation.setError(getResources().getString(R.string.destination_error));
                activity.showErrorMessage(getResources().getString(R.string.destination_error));

            } else {
                destinationLocation.setError(null);
                if (startLocationString.equalsIgnoreCase(destinationLocationString)) {
                    activity.showErrorMessage(getResources().getString(R.string.start_end_error));
                } else {
                    // A place with a street is stored as "street,city", with the street also under
                    // the route key. Without a street only the city is stored. For example, a null
                    // street with city "Town" gives trip[end_location] = "Town" and no route
                    // option.
                    if (endLocationObj.getStreet() != null) {
                        app.addOption("trip[end_location]", endLocationObj.getStreet() + "," + endLocationObj.getCity());
                        app.addOption("input[end_location][end_location_route]", endLocationObj.getStreet());
                    } else {
                        app.addOption("trip[end_location]", endLocationObj.getCity());
                    }
                    if (startLocationObj.getStreet() != null) {
                        app.addOption("trip[start_location]", startLocationObj.getStreet() + "," + startLocationObj.getCity());
                        app.addOption("input[start_location][start_location_route]", startLocationObj.getStreet());
                    } else {
                        app.addOption("trip[start_location]", startLocationObj.getCity());
                    }
                    app.addOption("input[end_location][end_location_locality]", endLocationObj.getCity());
                    app.addOption("input[start_location][start_location_locality]", startLocationObj.getCity());
                    // Stored as the text "true" or "false".
                    app.addOption("trip[approve]", approve.isChecked() + "");
                    validated = true;
                    // This dialog is dismissed in ParserTask, once the directions are parsed or have
                    // failed.
                    showProgresDialog();
                    // The route uses the coordinates of the picked MyLocation objects, not the
                    // visible text.
                    LatLng src = new LatLng(startLocationObj.getLat(), startLocationObj.getLng());
                    LatLng dest = new LatLng(endLocationObj.getLat(), endLocationObj.getLng());
                    String url = Util.getDirectionsUrl(src, dest);

                    // Runs off the UI thread and then chains into ParserTask. By the time the
                    // route data lands, onEvent may already have posted ChangePageEvent.
                    DownloadTask downloadTask = new DownloadTask();

                    // Start downloading the directions json data
                    downloadTask.execute(url);
                }
            }
        }
        return validated;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
        activity = (AddTripActivity) context;
        // Overrides any constructor value with the "position" argument. The arguments must
        // therefore be set, as the two-argument constructor does.
        POSITION_IN_PAGER = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        mFragmentView = inflater.inflate(R.layout.fragment_start_end_point, container, false);
        ButterKnife.bind(this, mFragmentView);
        app = (AppController) getActivity().getApplication();
        // A page the system recreates keeps the draft that the pages have stored.
        if (savedInstanceState == null) {
            app.clear();
        }
        // The placeholders are rebuilt on every view creation, so earlier picks held in these
        // fields are reset while their options stay in app.
        startLocationObj = new MyLocation(getResources().getString(R.string.choose_a_start), 2);
        endLocationObj = new MyLocation(getResources().getString(R.string.choose_a_end), 2);
        startLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen place reaches this fragment only through
                // onEvent(UpdateLocationEvent), not an activity result.
                Navigator.from(getActivity()).put(startLocationObj).start(SearchActivity.class);
            }
        });
        destinationLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.from(getActivity()).put(endLocationObj).start(SearchActivity.class);
            }
        });
        return mFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Events for other pages are ignored. When validated() returns false no ChangePageEvent is
     * posted.
     */
    public void onEvent(NotifyPageChange event) {
        if (event.getPage() == POSITION_IN_PAGER) {
            if (validated()) {

                EventBus.getDefault().post(new ChangePageEvent(POSITION_IN_PAGER));
            }
        }
    }

    public void onEvent(UpdateLocationEvent event) {
        MyLocation location = event.getMyLocation();
        // Only type-2 locations are handled. A title equal to the choose-a-start string, ignoring
        // case, updates the start, and any other type-2 title updates the destination.
        if (location.getType() == 2) {
            if (location.getTitle().equalsIgnoreCase(getResources().getString(R.string.choose_a_start))) {
                startLocationObj = location;
                // A location with a city fills the field and stores lat, lng and a "lng,lat"
                // string; lat 40.1 and lng 44.5 give "44.5,40.1". Without a city the field is
                // emptied and those three options are removed, so validated() then fails on the
                // empty text.
                if (startLocationObj.getCity() != null) {
                    if (startLocationObj.getStreet() != null) {
                        startLocation.setText(startLocationObj.getStreet() + "," + startLocationObj.getCity());
                    } else {
                        startLocation.setText(startLocationObj.getCity());
                    }
                    app.addOption("trip[start_lat]", startLocationObj.getLat().toString());
                    app.addOption("trip[start_lng]", startLocationObj.getLng().toString());
                    app.addOption("trip[start_coordinates_in_string]", startLocationObj.getLng().toString() + "," + startLocationObj.getLat().toString());
                } else {
                    app.removeOption("trip[start_lat]");
                    app.removeOption("trip[start_lng]");
                    app.removeOption("trip[start_coordinates_in_string]");
                    startLocation.setText("");
                }
            } else {
                endLocationObj = location;
                if (endLocationObj.getCity() != null) {
                    if (endLocationObj.getStreet() != null) {
                        destinationLocation.setText(endLocationObj.getStreet() + "," + endLocationObj.getCity());
                    } else {
                        destinationLocation.setText(endLocationObj.getCity());
                    }
                    app.addOption("trip[end_lat]", endLocationObj.getLat().toString());
                    app.addOption("trip[end_lng]", endLocationObj.getLng().toString());
                    app.addOption("trip[end_coordinates_in_string]", endLocationObj.getLng().toString() + "," + endLocationObj.getLat().toString());
                } else {
                    app.removeOption("trip[end_lat]");
                    app.removeOption("trip[end_lng]");
                    app.removeOption("trip[end_coordinates_in_string]");
                    destinationLocation.setText("");
                }
            }
        }
    }

    /**
     * Later NotifyPageChange events match the new value. The arguments keep the old one, which
     * onAttach reloads on the next attach.
     */
    public void setPagerPosition(int position) {
        POSITION_IN_PAGER = position;
    }

    /**
     * Downloads json data from a url
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // Any failure is logged and returns the empty string. JSONObject cannot parse that, so
            // ParserTask ends with null routes.
            try {
                // Fetching the data from web service
                data = Util.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing is chained here so it starts only after the download has finished.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }


    /**
     * Parses the directions data in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            // Any parse error is printed and leaves routes null, which onPostExecute handles like
            // an empty result.
            try {
                jObject = new JSONObject(jsonData[0]);

                DirectionsJSONParser parser = new DirectionsJSONParser();
                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
            String distance = null;
            String duration = null;
            // Takes the first route with more than one entry: entry 0 supplies "distance" and
            // entry 1 supplies "duration", stored as trip[distance] and trip[end_time]. For
            // example, routes [[a], [d, t]] skip the first route and use the second. With no such
            // route nothing is stored. On every path the dialog from validated() is dismissed
            // once.
            if (routes != null && routes.size() >= 1) {

                for (int i = 0; i < routes.size(); i++) {

                    List<HashMap<String, String>> path = routes.get(i);
                    if (path.size() > 1) {
                        HashMap<String, String> distancePoint = path.get(0);
                        HashMap<String, String> durationPoint = path.get(1);
                        duration = durationPoint.get("duration");
                        distance = distancePoint.get("distance");
                        app.addOption("trip[distance]", distance);
                        app.addOption("trip[end_time]", duration);
                        dismissDialog();
                        return;
                    }


                }
            }
            dismissDialog();
        }
    }

}
