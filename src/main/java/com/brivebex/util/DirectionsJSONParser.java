package com.brivebex.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions API response (the JSON from Util.getDirectionsUrl) into one list per
 * route. Entry 0 of a route holds "distance" and entry 1 "duration", the display texts of the
 * first leg. The entries after them hold "lat" and "lng" as strings, the points of every step's
 * polyline in order.
 */
public class DirectionsJSONParser {

	/**
	 * A response with status other than OK has an empty "routes" array and gives an empty list.
	 * A JSON that does not have the Directions shape throws JSONException.
	 */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();

		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");

			for (int j = 0; j < jLegs.length(); j++) {
				JSONObject jLeg = jLegs.getJSONObject(j);

				// Without waypoints a route has one leg, so the first leg's texts are the route's.
				if (j == 0) {
					HashMap<String, String> distance = new HashMap<String, String>();
					distance.put("distance", jLeg.getJSONObject("distance").getString("text"));
					path.add(distance);
					HashMap<String, String> duration = new HashMap<String, String>();
					duration.put("duration", jLeg.getJSONObject("duration").getString("text"));
					path.add(duration);
				}

				JSONArray jSteps = jLeg.getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					List<double[]> points = decodePoly(polyline);
					for (int l = 0; l < points.size(); l++) {
						HashMap<String, String> point = new HashMap<String, String>();
						point.put("lat", Double.toString(points.get(l)[0]));
						point.put("lng", Double.toString(points.get(l)[1]));
						path.add(point);
					}
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/**
	 * Decodes Google's encoded polyline format into {latitude, longitude} pairs. Each value is the
	 * difference from the previous one, in 1e-5 degrees, zigzag-signed and written in 5-bit groups
	 * (low group first) with 0x20 marking that another group follows, each group plus 63 as a
	 * character. Example: "_p~iF~ps|U" gives (38.5, -120.2).
	 */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			poly.add(new double[]{lat / 1E5, lng / 1E5});
		}
		return poly;
	}
}
