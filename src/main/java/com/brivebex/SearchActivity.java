/*
 * Lets the user pick a location on a Google map or through place autocomplete, and hands it back
 * as a MyLocation posted on the default EventBus. onCreate binds the views, builds the Places
 * client and the autocomplete adapter, reads the starting MyLocation from the navigator and
 * requests the map asynchronously. onMapReady then runs setMaps, which positions the map and wires
 * every listener. Map taps, autocomplete picks and the follow button move the camera through
 * updateMap, and each camera move fires onCameraChange. getCityByLatLong reverse-geocodes the
 * point into the shared startLocationObj, which the ok and search buttons post before leaving the
 * screen.
 */
package com.brivebex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.brivebex.adapters.PlaceArrayAdapter;
import com.brivebex.animmation.RootActivity;
import com.brivebex.event.UpdateLocationEvent;
import com.brivebex.model.MyLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends RootActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.maps.GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback {


    private static final int GOOGLE_API_CLIENT_ID = 0;
    LocationManager mLocationManager;
    AutoCompleteTextView search;
    AppCompatButton ok;
    RelativeLayout followCurrentLocationButton;
    ImageButton placeSearchbutton;
    ImageButton clear;
    com.google.android.gms.maps.GoogleMap mMap;
    /**
     * Holds the last known fix or the map's my-location that setMaps reads while choosing a start
     * point.
     */
    private Location location = null;

    private PlaceArrayAdapter mPlaceArrayAdapter;

    /**
     * The result object set from the navigator in onCreate, updated by geocoding, place picks and
     * clear, and posted on ok; setMaps prefers its coordinates as the start point.
     */
    private MyLocation startLocationObj = null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Root view of the map fragment; updateMap checks that its view tree is still alive before
     * moving the camera.
     */
    private View mapView;


    // Reverse-geocodes the point into "street,city" and stores it in startLocationObj
    private String getCityByLatLong(double latitude, double longitude) throws IOException {
        // Stays null when the geocoder returns no address, which callers treat as leaving the
        // search text unchanged.
        String cityName = null;

        Address imHere = null;

        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        // Asks for at most one address, and it can block on network I/O. The lat and lng are
        // stored before the result is checked, so they update even when no address comes back.
        addresses = gcd.getFromLocation(latitude, longitude, 1);
        startLocationObj.setLat(latitude);
        startLocationObj.setLng(longitude);

        if (addresses.size() > 0) {
            imHere = addresses.get(0);
            // Example: thoroughfare "Main St" and locality "Springfield" give "Main
            // St,Springfield". A street with no locality gives "Main St,". Neither gives an empty
            // string, which callers still write into the search box.
            cityName = "";
            String street = imHere.getThoroughfare();
            if (street != null) {
                cityName += street + ",";
                startLocationObj.setStreet(street);
            } else {
                startLocationObj.setStreet(null);
            }

            if (imHere.getLocality() != null) {
                String locality = imHere.getLocality();
                cityName += locality;
                startLocationObj.setCity(locality);
            } else {
                startLocationObj.setCity(null);
            }
        }


        return cityName;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Reads the map's current target instead of the passed position. This fires after every
        // camera move, including those made by updateMap, so each move ends in a reverse-geocode
        // that overwrites the search text and the stored street and city.
        LatLng latLng = mMap.getCameraPosition().target;
        try {
            String currentCity = getCityByLatLong(latLng.latitude, latLng.longitude);
            if (currentCity != null) {
                search.setText(currentCity);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the Places client, auto-managed against this activity with this as the failure
     * listener, and the autocomplete adapter. The adapter only receives the client once
     * onConnected runs.
     */
    private void googleAPI() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();


        mPlaceArrayAdapter = new PlaceArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                null,
                null);
    }


    /**
     * Handles the details lookup for an autocomplete pick. A failed status is only logged. On
     * success it takes the first place, records its name as the city, moves the camera there and
     * hides the keyboard.
     */
    private ResultCallback<com.google.android.gms.location.places.PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<com.google.android.gms.location.places.PlaceBuffer>() {
        @Override
        public void onResult(com.google.android.gms.location.places.PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e("TTTT", "Place query did not complete. Error: " + places.getStatus().toString());
                return;
            }

            final Place place = places.get(0);

            double lat = place.getLatLng().latitude;
            double lng = place.getLatLng().longitude;
            // This city is replaced once the camera move below triggers onCameraChange and its
            // reverse-geocode.
            startLocationObj.setCity(place.getName().toString());
            updateMap(lat, lng);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    };

    /**
     * Runs once the map exists. It positions the map only when a location permission is held, but
     * it attaches the view and map listeners below in either case.
     */
    private void setMaps() {
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Continues if either fine or coarse location is granted. Only when both are missing does
        // it request fine location, with request code 0, and skip positioning and the my-location
        // layer, which needs one of them.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
        } else {
            mMap.setMyLocationEnabled(true);
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Create a criteria object to retrieve provider
            Criteria criteria = new Criteria();
            // Get the name of the best provider
            String provider = mLocationManager.getBestProvider(criteria, false);
            // The best provider is used only for the last known fix. Live updates are always
            // requested from GPS at 0 ms and 0 m, onLocationChanged ignores them, and onDestroy
            // removes them.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            // May return null, in which case lat and lon stay 0 here.
            location = mLocationManager.getLastKnownLocation(provider);
            double lat = 0;
            double lon = 0;
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();

            }
            // A saved start point wins over the device fix. The order of preference is stored
            // coordinates, then the last known location, then the map's my-location.
            if (startLocationObj != null && startLocationObj.getLat() != null) {
                lat = startLocationObj.getLat();
                lon = startLocationObj.getLng();
            }

            // An exact 0,0 means no position was found. If the map has no my-location fix either,
            // the map is not moved and nothing is geocoded.
            if (lat == 0 && lon == 0) {
                location = mMap.getMyLocation();
                if (location != null) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();

                    updateAll(lat, lon);
                }
            } else {
                updateAll(lat, lon);
            }
        }


        // Picking a suggestion fetches the full place by id asynchronously, and
        // mUpdatePlaceDetailsCallback handles the result.
        search.setAdapter(mPlaceArrayAdapter);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PlaceArrayAdapter.PlaceAutoComplete item = mPlaceArrayAdapter.getItem(position);
                if (item != null) {
                    final String placeId = String.valueOf(item.placeId);
                    Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId).setResultCallback(mUpdatePlaceDetailsCallback);
                }
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text and the coordinates, street and city of the result, so pressing
                // ok afterwards posts a location without them.
                search.setText("");
                startLocationObj.setLat(null);
                startLocationObj.setLng(null);
                startLocationObj.setStreet(null);
                startLocationObj.setCity(null);
            }
        });

        followCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map's my-location stays null until the my-location layer has a fix, and in
                // that case the click does nothing.
                Location location = mMap.getMyLocation();
                if (location != null) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();

                    updateMap(lat, lon);

                }

            }
        });

        // ok and the search button act the same way: they post the current startLocationObj on the
        // default EventBus, then go back.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                de.greenrobot.event.EventBus.getDefault().post(new UpdateLocationEvent(startLocationObj));
                onBackPressed();
            }
        });

        placeSearchbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                de.greenrobot.event.EventBus.getDefault().post(new UpdateLocationEvent(startLocationObj));
                onBackPressed();
            }
        });

        // All three callbacks are empty, so typing alone never changes startLocationObj.
        search.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mMap.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap moves the camera and then geocodes the tapped point. The camera move also
                // reaches onCameraChange, which geocodes the same point again.
                updateMap(latLng.latitude, latLng.longitude);
                try {
                    String currentCity = getCityByLatLong(latLng.latitude, latLng.longitude);
                    if (currentCity != null) {
                        search.setText(currentCity);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        mMap.setOnCameraChangeListener(this);
    }


    /**
     * Requests the map only if none is held yet. onMapReady delivers it later, so mMap stays null
     * until then.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            SupportMapFragment mapFrag = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.googleMap));
            mapFrag.getMapAsync(this);
        }
    }


    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        mMap = googleMap;
        setMaps();
    }

    /**
     * Moves the camera, then fills the search box from the geocoded address. A null address leaves
     * the text as it is, and a geocoder IOException is only logged.
     */
    private void updateAll(final double lat, final double lon) {
        updateMap(lat, lon);
        try {
            String currentCity = getCityByLatLong(lat, lon);
            if (currentCity != null) {
                search.setText(currentCity);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateMap(double lat, double lon) {


        // Moves the camera only while the map view's tree observer is alive, jumping without
        // animation to zoom 15 centred on the point.
        if (mapView.getViewTreeObserver().isAlive()) {
            LatLng latLng = new LatLng(lat, lon);
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.zoom(15);
            builder.target(latLng);
            CameraPosition cameraPosition = builder.build();
            mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Gives the connected client to the adapter so it can query predictions.
        // onConnectionSuspended takes it back by passing null.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are bound before use, the adapter built in googleAPI must
        // exist before setMaps attaches it, and mapView is read here because updateMap needs it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        butterknife.ButterKnife.bind(this);
        this.googleAPI();
        mapView = getSupportFragmentManager().findFragmentById(R.id.googleMap).getView();

        startLocationObj = (MyLocation) navigator.Navigator.from(this).get(MyLocation.class).get(true);
        // The navigator may supply no MyLocation. When it does, its title becomes the search hint.
        if (startLocationObj != null) {
            search.setHint(startLocationObj.getTitle());
        }

        setUpMapIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the Places client each time the activity starts.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Only a connected client stops auto-management and disconnects.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Stops the GPS updates setMaps asked for.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Live GPS fixes are requested but not used. Positioning relies on the last known location and
     * the map's location.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


}
