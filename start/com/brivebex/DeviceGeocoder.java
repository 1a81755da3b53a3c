package com.brivebex;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Stand-in for the device's geocoder in the start (on a phone, android.location.Geocoder asks a
 * service of the device, which this host does not have): a point is named by the nearest place of
 * the place list (stubs/places.json) within about two kilometres, e.g. the street "Abovyan Street"
 * in the city "Yerevan"; farther from every place it finds nothing.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        try (InputStream in = DeviceGeocoder.class.getResourceAsStream("/places.json")) {
            JSONArray places = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject nearest = null;
            double distance = 0.02;
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double away = Math.hypot(place.getDouble("lat") - latitude, place.getDouble("lng") - longitude);
                if (away < distance) {
                    nearest = place;
                    distance = away;
                }
            }
            if (nearest != null && maxResults > 0) {
                // "Abovyan Street, Yerevan, Armenia" is a street of a city; "Dilijan, Armenia" a city.
                String[] parts = nearest.getString("address").split(", ");
                Address address = new Address(Locale.getDefault());
                address.setThoroughfare(parts.length > 2 ? parts[0] : null);
                address.setLocality(parts[parts.length - 2]);
                address.setCountryName(parts[parts.length - 1]);
                found.add(address);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return found;
    }
}
