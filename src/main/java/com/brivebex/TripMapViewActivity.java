/*
 * Shows one trip on a Google map, with start and end markers, the route between them and the
 * camera fitted to both, plus a button that books the trip. onCreate reads the trip handed over
 * through the navigator, binds views, wires the book button and asks for the map asynchronously.
 * onMapReady stores the map and calls setMaps, so marker drawing and the route download only start
 * once mMap is set. The route comes from a chain of two AsyncTasks: DownloadTask fetches the
 * directions response off the UI thread, and its onPostExecute starts ParserTask, whose
 * onPostExecute draws the polyline back on the UI thread.
 */
package com.brivebex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.brivebex.model.Trip;
import com.brivebex.util.DirectionsJSONParser;
import com.brivebex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TripMapViewActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set by the generated view binder from R.id.book when setSupportToolbar calls
     * ButterKnife.bind.
     */
    Button mBook;
    private Trip currentTrip;
    /**
     * Null until onMapReady runs; setUpMapIfNeeded checks for null to decide whether to request
     * the map.
     */
    GoogleMap mMap;

    /**
     * Needs mMap to be non-null, which is why only onMapReady calls it. The directions download
     * starts first so the request runs while the markers are added; the route line appears later,
     * when ParserTask finishes.
     */
    private void setMaps(){
        MarkerOptions startOptions = new MarkerOptions();
        MarkerOptions endOptions = new MarkerOptions();
        final LatLng start = new LatLng(currentTrip.getStartLatitude(), currentTrip.getStart_longitude());
        LatLng end = new LatLng(currentTrip.getEndLatitude(), currentTrip.getEndLongitude());
        String directionsUrl = Util.getDirectionsUrl(start, end);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(directionsUrl);
        startOptions.position(start);
        startOptions.title(currentTrip.getStartLocationLocality() + " " + currentTrip.getStartLocationRoute());
        startOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_location_start));
        mMap.addMarker(startOptions);
        endOptions.position(end);
        endOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_location_end));
        endOptions.title(currentTrip.getEndLocationLocality() + " " + currentTrip.getEndLocationRoute());
        mMap.addMarker(endOptions);
        // Bounds can only be applied once the map view has a size, so the camera fit waits for a
        // layout pass instead of running here.
        final View mapView = getSupportFragmentManager().findFragmentById(R.id.googleMap).getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            final MarkerOptions startMarker = startOptions;
            final MarkerOptions finalEndOptions = endOptions;
            // Fit the camera to both markers once the map view has been laid out.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi") // We check which build version we are using.
                public void onGlobalLayout() {
                    // The listener removes itself before moving the camera, so the fit happens on
                    // the first layout pass only; removeGlobalOnLayoutListener is the older name
                    // used below API 16.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    LatLngBounds.Builder bld = new LatLngBounds.Builder();
                    bld.include(startMarker.getPosition());
                    bld.include(finalEndOptions.getPosition());
                    // The 200 is padding in pixels kept between the two markers and the map's
                    // edges.
                    com.google.android.gms.maps.CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bld.build(), 200);
                    mMap.moveCamera(cu);
                }
            });
        }
        // The my-location layer is turned on if either fine or coarse location has been granted;
        // with neither, it stays off.
        if ((android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) || (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            mMap.setMyLocationEnabled(true);
        }
    }

    private void setSupportToolbar() {
        // This call fills mBook, which onCreate uses right after this method returns, so it has to
        // stay ahead of the click listener setup.
        butterknife.ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleText.setText(currentTrip.getLocation());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.googleMap);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_map_view);
        // Every later step reads currentTrip without a null check, so the trip must have been
        // passed in by the screen that opened this one.
        currentTrip = (Trip) navigator.Navigator.from(this).get(Trip.class).get(true);
        // Integer.parseInt throws NumberFormatException if the trip's free-spaces text is not a
        // whole number, which would stop onCreate here.
        freeSpaceCount = Integer.parseInt(currentTrip.getFreeSpaces());
        setSupportToolbar();
        // The booking click is gated in order: no logged-in user opens login, an unverified user
        // opens phone verification, and only a verified user reaches bookTrip.
        mBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.currentUser == null) {
                    startActivity(new Intent(TripMapViewActivity.this, LoginActivity.class));
                } else if (!Util.currentUser.is_verified()) {
                    startActivity(new Intent(TripMapViewActivity.this, PhoneVerificationActivity.class));
                } else {
                    bookTrip(currentTrip);
                }
            }
        });
        // Comes last so the trip and bound views are ready before the map callback can reach
        // setMaps.
        setUpMapIfNeeded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        setMaps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val=false;
        // The toolbar's up arrow behaves like the back button; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret_val = true;
                break;
            default:
                ret_val = super.onOptionsItemSelected(item);
                break;
        }
        return ret_val;
    }

    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            // If the download throws, the exception is only logged and this initial value is
            // returned, so ParserTask still runs.
            String data = "";
            try {
                data = Util.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Starting the parser from onPostExecute keeps the two tasks in sequence, and this
            // method runs on the UI thread, where AsyncTask expects execute to be called.
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            // Stays null if the JSON or DirectionsJSONParser throws; onPostExecute treats null the
            // same as an empty route list.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;
            // With no routes, a short toast is shown and no line is drawn.
            if(result == null || result.size()<1){
                Toast.makeText(getBaseContext(), "No Points", Toast.LENGTH_SHORT).show();
            } else {
                // Each route gets a fresh point list and PolylineOptions; the single addPolyline
                // after the loop draws the options built last.
                for(int i=0;i<result.size();i++){
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);
                    for(int j=0;j<path.size();j++){
                        HashMap<String,String> point = path.get(j);
                        // Each point is a map holding "lat" and "lng" as decimal strings, parsed
                        // into a LatLng.
                        if(point.get("lat")!=null||point.get("lng")!=null){
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                        }
                    }
                    lineOptions.addAll(points);
                    // Line width is 7 pixels and colour red.
                    lineOptions.width(7.0F);
                    lineOptions.color(Color.RED);
                }
                mMap.addPolyline(lineOptions);
            }
        }
    }

}
