/*
 * Shows trips both on a map and in a horizontal list of cards, and keeps the two in step. onCreate
 * binds the views and asks for the map. Once the map is ready, getTrips fetches trips and
 * getTripJson turns the response into Trip objects, drops repeats by start point, places one
 * marker per trip and rebuilds the list adapter. The shared state is tripList: the adapter
 * displays that same list object, markerMap links each marker back to its trip, and a marker click
 * reorders the list in place. Tapping a marker's info window or a list card opens TripInfoActivity
 * with that trip.
 */
package com.brivebex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brivebex.animmation.RootActivity;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.Trip;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import butterknife.ButterKnife;
import navigator.Navigator;

public class MapTripsActivity extends RootActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    private GoogleMap mMap;
    private int resultCode;
    /**
     * Extra query parameters for the trips request; this is the map passed in getTrips, not the
     * local MarkerOptions of the same name in addToMap.
     */
    private Map<String, String> options = new HashMap<>();
    LinkedList<Trip> tripList = new LinkedList<>();
    private HashMap<String, Trip> markerMap = new HashMap<String, Trip>();
    /**
     * A new instance replaces this on each parsed response, which also resets its animation
     * position; it stays null until the first response, and no markers exist to click before then.
     */
    MapListAdapter myAdapter;
    Toolbar mToolbar;
    RecyclerView mRecyclerView;

    /**
     * Splits location at its first comma into latitude and longitude, so "40.18,44.51" gives 40.18
     * and 44.51, and adds a marker titled with the trip's location text. It needs mMap, so it runs
     * only after onMapReady.
     */
    private void addToMap(String location, Trip trip) {
        String lat = location.substring(0, location.indexOf(","));
        String lng = location.substring(location.indexOf(",") + 1, location.length());

        MarkerOptions options = new MarkerOptions();
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

        //Setting the position for the marker
        options.position(latLng);
        //Setting the title for the marker.
        //This will be displayed on taping the marker
        options.title(trip.getLocation());
        // A marker carries only a title and a snippet string, so the start time and picture
        // address are packed into the snippet; getInfoContents splits them again at the first "/",
        // so "10:30" and "p.jpg" become "10:30/p.jpg" and then come back apart.
        options.snippet(trip.getStartTime() + "/" + trip.getProfilePicture());
        //Adding the marker to the Google Map
        Marker marker = mMap.addMarker(options);

        // The listeners and the info window adapter below are set again for every marker; each
        // call replaces the previous one, so the map keeps one of each.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        // Keyed by the marker's id, which marker clicks look trips up by, so two trips with the same
        // location text (the marker title) keep one entry each.
        markerMap.put(marker.getId(), trip);

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the map's default window frame and asks getInfoContents for
                // the content inside it.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Inflates a fresh popup each time a window opens; Picasso fills the picture and
                // shows the placeholder until the image is loaded.
                View v = getLayoutInflater().inflate(R.layout.map_popup, null);
                String title = marker.getTitle();
                String snippet = marker.getSnippet();
                String startTime = snippet.substring(0, snippet.indexOf("/"));
                String profilePicture = snippet.substring(snippet.indexOf("/") + 1, snippet.length());
                TextView location = (TextView) v.findViewById(R.id.location);
                TextView date_time = (TextView) v.findViewById(R.id.date_time);
                CircleImageView info_image = (CircleImageView) v.findViewById(R.id.user_image);
                Picasso.with(MapTripsActivity.this).load(profilePicture).fit().placeholder(R.mipmap.profile_picture).into(info_image);
                location.setText(title);
                date_time.setText(startTime);

                return v;
            }
        });


        // Move the camera instantly to the marker with a zoom of 6.
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(latLng, 6);
        // Each marker moves the camera, so after a batch the view rests on the last trip added.
        mMap.moveCamera(center);

    }

    /**
     * Parses a trips response. Text that is not JSON is logged and ignored, and the list and map
     * stay as they were. A response without "trips" only prints its "errors" array, if it has one.
     * isNewSearch empties tripList before adding, so the duplicate check then looks only at trips
     * from this response.
     */
    private void getTripJson(String result, boolean isNewSearch) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            try {
                if (jObj.has("trips")) {
                    JSONArray jTripsArr = jObj.getJSONArray("trips");
                    if (isNewSearch) {
                        tripList.clear();
                    }
                    for (int i = 0; i < jTripsArr.length(); i++) {
                        JSONObject jTrip = jTripsArr.getJSONObject(i);
                        // A JSON null reads back through getString as the text "null", so a trip
                        // missing either start coordinate gets no marker and no card.
                        if (!jTrip.getString("start_lat").equals("null") && !jTrip.getString("start_lng").equals("null")) {
                            double startLat = jTrip.getDouble("start_lat");
                            double startLng = jTrip.getDouble("start_lng");
                            // Keeps only the first trip at a given start point: a later trip with
                            // exactly equal latitude and longitude is skipped, so each spot has
                            // one marker.
                            if (isContains(startLat, startLng) == false) {
                                Trip trip = Util.createTrip(jTrip);
                                tripList.add(trip);
                                // The coordinates are joined into "lat,lng" text here and split
                                // again in addToMap.
                                addToMap(startLat + "," + startLng, trip);
                            }
                        }
                    }
                    // A new adapter over the same tripList is set after the loop, even when no
                    // trip was added.
                    myAdapter = new MapListAdapter(MapTripsActivity.this, tripList);
                    mRecyclerView.setAdapter(myAdapter);
                } else {
                    if (jObj.has("errors")) {
                        JSONArray jerrors = jObj.getJSONArray("errors");
                        System.out.println(jerrors);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each trip in itemsData into a card. Because itemsData is the activity's tripList,
     * position n here is the same trip that getItem(n) returns to the click handler.
     */
    public class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.ViewHolder> {

        @Override
        public MapListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.map_trip_item, null);
            return new ViewHolder(v);
        }

        private int lastPosition = -1;
        private Context context;

        public MapListAdapter(Context context, LinkedList<Trip> itemsData) {
            this.itemsData = itemsData;
            this.context = context;
        }

        /**
         * lastPosition only grows, so each position animates the first time it is bound: binding
         * 0, 1, 2 and then 1 again runs three animations. It starts over only when a new adapter
         * is built.
         */
        private void setAnimation(View viewToAnimate, int position) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_map_items);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        LinkedList<Trip> itemsData;


        @Override
        public int getItemCount() {
            return itemsData.size();
        }


        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            setAnimation(viewHolder.itemView, position);
            Trip trip = itemsData.get(position);
            viewHolder.route.setText(trip.getLocation());
            viewHolder.startTime.setText(trip.getStartTime());
            viewHolder.freeSpace.setText(context.getResources().getString(R.string.free_space) + " " + trip.getFreeSpaces());
            // Shows the price cut to a whole number, so 1500.9 shows as 1500, followed by a fixed
            // suffix.
            viewHolder.price.setText(trip.getPrice().intValue() + "դ.");
            // Colors the price from getCoastColor; any other value sets no color and leaves the
            // current text color unchanged.
            if (trip.getCoastColor().equals("orange"))
                viewHolder.price.setTextColor(context.getResources().getColor(R.color.orange));
            else if (trip.getCoastColor().equals("green"))
                viewHolder.price.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            else if (trip.getCoastColor().equals("red"))
                viewHolder.price.setTextColor(context.getResources().getColor(R.color.red));

            viewHolder.userName.setText(trip.getUserName());
            // Joins rate and time, so 95 and "2h" give "95%, 2h". With only a time, that time is
            // shown alone; with neither, the line is hidden.
            String responseInfo = null;
            if (trip.getAvgResponseRate() != null) {
                responseInfo = trip.getAvgResponseRate() + "%";
            }
            if (trip.getAvgResponseTime() != null) {
                if (responseInfo != null) {
                    responseInfo = responseInfo + ", " + trip.getAvgResponseTime();
                } else {
                    responseInfo = trip.getAvgResponseTime();
                }
            }
            if (responseInfo == null) {
                viewHolder.responseRate.setVisibility(View.GONE);
            } else {
                viewHolder.responseRate.setVisibility(View.VISIBLE);
                viewHolder.responseRate.setText(responseInfo);
            }

            // An age stored as the text "null", in any letter case, shows as blank.
            if (!trip.getAge().equalsIgnoreCase("null")) {
                viewHolder.age.setText(trip.getAge() + " տ.");
            } else viewHolder.age.setText("");

            // A rating of exactly 0 counts as no rating and hides the view.
            if (trip.getRating() != 0) {
                viewHolder.rate.setVisibility(View.VISIBLE);
                viewHolder.rate.setText(String.valueOf(trip.getRating()));
            } else viewHolder.rate.setVisibility(View.GONE);

            Picasso.with(context).load(itemsData.get(position).getProfilePicture()).fit().placeholder(R.mipmap.profile_picture).into(viewHolder.profilePicture);

        }

        /**
         * Looks up the card's views once per holder and handles taps on the whole card.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView startTime;
            public TextView price;
            public TextView route;
            public TextView freeSpace;
            public TextView userName;
            public CircleImageView profilePicture;
            public TextView responseRate;
            public TextView age;
            public TextView rate;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                itemLayoutView.setOnClickListener(this);
                startTime = (TextView) itemLayoutView.findViewById(R.id.start_time);
                price = (TextView) itemLayoutView.findViewById(R.id.price);
                route = (TextView) itemLayoutView.findViewById(R.id.route);
                freeSpace = (TextView) itemLayoutView.findViewById(R.id.freespace);
                userName = (TextView) itemLayoutView.findViewById(R.id.display_name);
                profilePicture = (CircleImageView) itemLayoutView.findViewById(R.id.profile_picture);
                responseRate = (TextView) itemLayoutView.findViewById(R.id.user_response_rating);
                age = (TextView) itemLayoutView.findViewById(R.id.age);
                rate = (TextView) itemLayoutView.findViewById(R.id.rate);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the card's current place in the shared list, so a card
                // moved to the front by a marker click still opens its own trip.
                Trip trip = MapTripsActivity.this.getItem(getAdapterPosition());
                Navigator.from(MapTripsActivity.this)
                        .put(trip).start(TripInfoActivity.class);
            }

        }
    }

    /**
     * Fetches trips only when AppStatus reports the device online; otherwise nothing is requested
     * and no message is shown. Each result counts as a new search, so tripList is cleared first.
     * The progress dialog is dismissed on both outcomes, after parsing on success.
     */
    private void getTrips() {
        if (AppStatus.getInstance(this).isOnline()) {
            showProgresDialog();
            BriveBexHttpClient.getApiService(
                    "https://api.example/", MapTripsActivity.this).getTrips("1", "30", this.options, new Callback<String>() {
                @Override
                public void success(String result, Response response) {
                    getTripJson(result, true);
                    dismissDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Scans tripList in order and stops at the first trip whose start latitude and longitude both
     * equal the given values exactly. No tolerance is applied, so 40.1800 and 40.18 match but
     * 40.18 and 40.1801 do not.
     */
    private boolean isContains(Double startLat, Double startLng) {
        Trip trip;
        boolean isContains = false;
        for (int i = 0; i < tripList.size(); i++) {
            trip = tripList.get(i);
            if (trip.getStartLatitude() == startLat.doubleValue() && trip.getStart_longitude() == startLng.doubleValue()) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * ButterKnife.bind must run after setContentView, so the views exist, and before mToolbar or
     * mRecyclerView is used; the binder fills both fields.
     */
    private void setSupportToolbar(){
        ButterKnife.bind(this);

        // Set up the toolbar
        mToolbar.setTitle("");
        // The title is blanked before the toolbar becomes the action bar, so the bar shows an
        // empty title even with titles enabled.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_trips);
        setSupportToolbar();

        // Cards are laid out in one horizontal row; fixed size tells RecyclerView that content
        // changes do not alter the list's own size.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHasFixedSize(true);
        // Check whether the Google Play Service is available
        resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // When Play Services are unavailable, an error dialog is shown, but the map is still
        // requested below.
        if (resultCode != ConnectionResult.SUCCESS) {
            // Get Dialog from GooglePlayServicesUtils
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, MapTripsActivity.this, 69);
            dialog.setCancelable(true);
            dialog.show();
        }
        // Setup our map
        setUpMapIfNeeded();

    }


    /**
     * The map arrives asynchronously after setUpMapIfNeeded. Trips are requested only then, since
     * placing markers needs mMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        getTrips();
    }

    /**
     * Moves the clicked trip to the front of the list and scrolls there, so with [A, B, C] a click
     * on C gives [C, A, B]. Returning false lets the map still do its default handling, centering
     * on the marker and opening its info window.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        Trip trip = markerMap.get(marker.getId());
        tripList.remove(trip);
        tripList.addFirst(trip);
        myAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(0);
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Finds the trip by marker id, the key addToMap stored it under.
        Trip trip = markerMap.get(marker.getId());

        Navigator.from(this)
                .put(trip).start(TripInfoActivity.class);
    }

    /**
     * mMap is null until onMapReady, so the async request is made here; the layout must hold a
     * SupportMapFragment under the map id.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Indexes tripList, which the adapter also displays, so a card's position and this lookup
     * refer to the same trip.
     */
    public Trip getItem(int position) {
        return tripList.get(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The up arrow goes back and then finishes the activity; other items go to the parent, and
        // result reports whether the item was handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
