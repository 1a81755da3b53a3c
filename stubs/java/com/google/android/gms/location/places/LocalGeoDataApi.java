/*
 * Part of the Places stand-in (play-services-places asks Google's servers through Google Play
 * services on a device; this host has neither). Not a class of the real library: it answers
 * GeoDataApi from a small place list, a JSON array of {"id", "name", "address", "lat", "lng"}.
 * The list is read once, from the file named by the system property "stubs.places" when that is
 * set, else from the class path resource "/places.json".
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class LocalGeoDataApi implements GeoDataApi {

    private List<ListedPlace> places;

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        // Matching here is a case-insensitive substring test on the address alone, with client,
        // bounds and filter ignored, whereas the real API asks Google's servers, which use bounds
        // to bias and the filter to restrict the suggestions.
        String typed = query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
        for (ListedPlace place : places()) {
            if (place.address.toLowerCase(Locale.ROOT).contains(typed)) {
                predictions.add(new Prediction(place));
            }
        }
        // The result is ready at once with status code 0 (success), not delivered later from the
        // server as in the real API.
        return new PendingResult<AutocompletePredictionBuffer>(
                new AutocompletePredictionBuffer(new Status(0), predictions));
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<Place>();
        for (String id : placeIds) {
            for (ListedPlace place : places()) {
                if (place.id.equals(id)) {
                    found.add(place);
                }
            }
        }
        return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(0), found));
    }

    private synchronized List<ListedPlace> places() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    private static List<ListedPlace> load() {
        String file = System.getProperty("stubs.places");
        List<ListedPlace> list = new ArrayList<ListedPlace>();
        try {
            InputStream in = file != null ? new FileInputStream(file)
                    : LocalGeoDataApi.class.getResourceAsStream("/places.json");
            if (in == null) {
                throw new IllegalStateException("places.json is not on the class path and stubs.places is not set");
            }
            StringBuilder text = new StringBuilder();
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            reader.close();
            JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                list.add(new ListedPlace(json.getString("id"), json.getString("name"), json.getString("address"),
                        new LatLng(json.getDouble("lat"), json.getDouble("lng"))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the place list", e);
        } catch (JSONException e) {
            throw new IllegalStateException("cannot read the place list", e);
        }
        return list;
    }

    private static final class ListedPlace implements Place {

        final String id;
        private final String name;
        final String address;
        private final LatLng latLng;

        ListedPlace(String id, String name, String address, LatLng latLng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }

    /**
     * A place suggested for typed text that its address holds.
     */
    private static final class Prediction implements AutocompletePrediction {

        private final ListedPlace place;

        Prediction(ListedPlace place) {
            this.place = place;
        }

        @Override
        public String getPlaceId() {
            return place.id;
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            // matchStyle is ignored and the plain address comes back, whereas the real prediction
            // applies the style to the matched parts.
            return place.address;
        }
    }
}
