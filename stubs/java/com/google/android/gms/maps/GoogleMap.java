/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps). The real map draws
 * tiles through Google Play services on a device, which this host (a JVM running Robolectric)
 * does not have. Written from the app's callers: this map keeps its markers, polylines and camera,
 * shows them in MapSurface, and calls the app's listeners when they are tapped or the camera moves.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map a SupportMapFragment hands to getMapAsync. Positions are turned into pixels with the
 * Web Mercator projection: at zoom z the world is 256dp * 2^z wide.
 */
public final class GoogleMap {

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapSurface surface;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    final List<Marker> markers = new ArrayList<Marker>();
    final Map<Marker, BitmapDescriptor> icons = new HashMap<Marker, BitmapDescriptor>();
    final List<Polyline> polylines = new ArrayList<Polyline>();
    /** The marker whose info window is open, or null. */
    Marker infoWindowMarker;

    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;

    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /**
     * Called by the fragment each time it makes its view.
     */
    void attach(MapSurface surface) {
        this.surface = surface;
        surface.setMap(this);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        icons.put(marker, options.getIcon());
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Moves the camera at once. The camera change listener hears of it on the main looper, after
     * the move, as a real map reports it after drawing.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.position;
        if (next == null) {
            next = fit(update);
        }
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        refresh();
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(moved);
                }
            }
        });
    }

    private CameraPosition fit(CameraUpdate update) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = surface == null ? 0 : surface.getWidth();
        int height = surface == null ? 0 : surface.getHeight();
        double world = 256 * density;
        double west = worldX(update.bounds.southwest.longitude, world);
        double east = worldX(update.bounds.northeast.longitude, world);
        double north = worldY(update.bounds.northeast.latitude, world);
        double south = worldY(update.bounds.southwest.latitude, world);
        double scale = Math.min((width - 2.0 * update.padding) / (east - west),
                (height - 2.0 * update.padding) / (south - north));
        float zoom = (float) (Math.log(scale) / Math.log(2));
        if (Float.isNaN(zoom)) {
            zoom = MIN_ZOOM;
        }
        LatLng center = new LatLng(latitudeAt((north + south) / 2, world), longitudeAt((west + east) / 2, world));
        return new CameraPosition(center, zoom);
    }

    /**
     * As the real map, turning the layer on without a location permission throws.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    /**
     * The device's last known fix (GPS first, then network) while the my-location layer is on,
     * else null.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * A tap on a marker: the app's listener may take it; otherwise the camera centres on the
     * marker and its info window opens.
     */
    void markerTapped(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        infoWindowMarker = marker;
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
    }

    void infoWindowTapped(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * A tap on the map itself closes any info window and reports the point.
     */
    void mapTapped(LatLng point) {
        infoWindowMarker = null;
        refresh();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * The view for the open info window: the adapter's whole window, else its contents, else the
     * title and snippet; null when there is nothing to show.
     */
    View infoWindowView(Marker marker) {
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window != null) {
                return window;
            }
            View contents = infoWindowAdapter.getInfoContents(marker);
            if (contents != null) {
                return surface.frame(contents);
            }
        }
        if (marker.getTitle() == null) {
            return null;
        }
        return surface.defaultInfoWindow(marker.getTitle(), marker.getSnippet());
    }

    private void refresh() {
        if (surface != null) {
            surface.sync();
        }
    }

    static double worldX(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    static double worldY(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double longitudeAt(double x, double world) {
        return x / world * 360 - 180;
    }

    static double latitudeAt(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    public interface OnMarkerClickListener {
        /**
         * Returns true when the tap is handled, which skips the default camera move and info
         * window.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /**
         * The whole info window, or null to use the default frame around getInfoContents.
         */
        View getInfoWindow(Marker marker);

        /**
         * The inside of the default frame, or null for the title and snippet.
         */
        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
