package com.norroren.tvsbuddy.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions API response: the points of each route, decoded from the steps' encoded
 * polylines, and the length of the first route in metres.
 */
public class DirectionsJSONParser {

    /**
     * One list of points per route; each point holds "lat" and "lng" as decimal strings. A response
     * whose status is not "OK" carries no route and throws.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject directionsResponse) throws JSONException {
        String status = directionsResponse.getString("status");
        if (!status.equals("OK")) {
            throw new JSONException("Directions status " + status);
        }
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = directionsResponse.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    path.addAll(decodePolyline(polyline));
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /** Metres of the first route: the sum of its legs' distances. */
    public double totalDistance(JSONObject directionsResponse) throws JSONException {
        double metres = 0;
        JSONArray jLegs = directionsResponse.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
        for (int j = 0; j < jLegs.length(); j++) {
            metres += jLegs.getJSONObject(j).getJSONObject("distance").getDouble("value");
        }
        return metres;
    }

    /**
     * Encoded polyline: each coordinate is the difference from the previous one in 1e-5 degrees,
     * zig-zag signed and written in 5-bit groups, low group first, each plus 63, with 0x20 marking
     * that another group follows.
     */
    private List<HashMap<String, String>> decodePolyline(String encoded) {
        List<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] coordinate = new int[2];
            for (int c = 0; c < 2; c++) {
                int shift = 0;
                int result = 0;
                int group;
                do {
                    group = encoded.charAt(index++) - 63;
                    result |= (group & 0x1f) << shift;
                    shift += 5;
                } while (group >= 0x20);
                coordinate[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += coordinate[0];
            lng += coordinate[1];
            HashMap<String, String> point = new HashMap<String, String>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            points.add(point);
        }
        return points;
    }
}
