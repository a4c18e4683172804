package com.norroren.tvsbuddy.stubs;

import static com.norroren.tvsbuddy.stubs.ReplacementServers.metres;
import static com.norroren.tvsbuddy.stubs.ReplacementServers.q;

import com.norroren.tvsbuddy.stubs.ReplacementServers.Answer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement of the Google web APIs the app calls: Places nearby search and details (places from
 * stubs/data/places.tsv) and Directions (legs from the origin through the waypoints to the
 * destination, great-circle distances, encoded polylines of the points).
 */
final class GoogleApisServer implements ReplacementServers.Handler {

    /** place_id, keyword, name, vicinity, formatted_address, phone, lat, lng. */
    private final List<String[]> places;

    GoogleApisServer() throws IOException {
        places = ReplacementServers.table("places.tsv");
    }

    @Override
    public Answer answer(String path, Map<String, String> params) {
        switch (path) {
            case "/maps/api/place/nearbysearch/json":
                return nearbySearch(params);
            case "/maps/api/place/details/json":
                return details(params.get("placeid"));
            case "/maps/api/directions/json":
                return directions(params);
            default:
                return Answer.error(404, "No such API: " + path);
        }
    }

    /** The places of the keyword within the radius of the location, nearest first. */
    private Answer nearbySearch(Map<String, String> params) {
        final double[] at = point(params.get("location"));
        double radius = Double.parseDouble(params.get("radius"));
        String keyword = params.getOrDefault("keyword", "").trim();
        List<String[]> found = new ArrayList<>();
        for (String[] place : places) {
            if (place[1].equalsIgnoreCase(keyword) && distance(at, place) <= radius) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> distance(at, place)));
        List<String> results = new ArrayList<>();
        for (String[] place : found) {
            results.add("{\"place_id\":" + q(place[0]) + ",\"name\":" + q(place[2]) + ",\"vicinity\":"
                    + q(place[3]) + "," + geometry(place[6], place[7]) + "}");
        }
        return Answer.json("{\"status\":" + q(found.isEmpty() ? "ZERO_RESULTS" : "OK") + ",\"results\":["
                + String.join(",", results) + "]}");
    }

    private Answer details(String placeId) {
        for (String[] place : places) {
            if (place[0].equals(placeId)) {
                return Answer.json("{\"status\":\"OK\",\"result\":{\"place_id\":" + q(place[0]) + ",\"name\":"
                        + q(place[2]) + ",\"formatted_address\":" + q(place[4])
                        + ",\"formatted_phone_number\":" + q(place[5]) + ",\"international_phone_number\":"
                        + q("+91 " + place[5].substring(1)) + "," + geometry(place[6], place[7]) + "}}");
            }
        }
        return Answer.json("{\"status\":\"NOT_FOUND\"}");
    }

    /** One leg between each two points of origin, waypoints and destination. */
    private Answer directions(Map<String, String> params) {
        List<double[]> points = new ArrayList<>();
        points.add(point(params.get("origin")));
        for (String waypoint : params.getOrDefault("waypoints", "").split("\\|")) {
            if (!waypoint.trim().isEmpty()) {
                points.add(point(waypoint));
            }
        }
        points.add(point(params.get("destination")));
        List<String> legs = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            double[] from = points.get(i - 1);
            double[] to = points.get(i);
            long metres = Math.round(metres(from[0], from[1], to[0], to[1]));
            long seconds = Math.round(metres / (30 / 3.6)); // at 30 km/h
            legs.add("{\"distance\":{\"value\":" + metres + ",\"text\":"
                    + q(String.format(Locale.US, "%.1f km", metres / 1000.0)) + "},\"duration\":{\"value\":"
                    + seconds + ",\"text\":" + q(Math.max(1, seconds / 60) + " mins") + "},\"start_location\":"
                    + latLng(from) + ",\"end_location\":" + latLng(to) + ",\"steps\":[{\"distance\":{\"value\":"
                    + metres + "},\"polyline\":{\"points\":" + q(encode(from, to)) + "}}]}");
        }
        return Answer.json("{\"status\":\"OK\",\"routes\":[{\"legs\":[" + String.join(",", legs)
                + "],\"overview_polyline\":{\"points\":" + q(encode(points.toArray(new double[0][]))) + "}}]}");
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static double distance(double[] at, String[] place) {
        return metres(at[0], at[1], Double.parseDouble(place[6]), Double.parseDouble(place[7]));
    }

    private static String geometry(String lat, String lng) {
        return "\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}";
    }

    private static String latLng(double[] point) {
        return "{\"lat\":" + point[0] + ",\"lng\":" + point[1] + "}";
    }

    /** The encoded polyline of the points (five decimals, zigzag deltas in chunks of five bits). */
    private static String encode(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long delta, StringBuilder encoded) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        encoded.append((char) (value + 63));
    }
}
