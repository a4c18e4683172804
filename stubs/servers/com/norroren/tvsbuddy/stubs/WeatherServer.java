package com.norroren.tvsbuddy.stubs;

import static com.norroren.tvsbuddy.stubs.ReplacementServers.q;

import com.norroren.tvsbuddy.stubs.ReplacementServers.Answer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the weather service (CurrentWeather): for
 * /api/KEY/conditions/q/LAT,LNG.json it answers the current observation of the station nearest
 * the point, from stubs/data/weather_stations.tsv.
 */
final class WeatherServer implements ReplacementServers.Handler {

    private static final Pattern CONDITIONS =
            Pattern.compile("/api/[^/]+/conditions/q/(-?[0-9.]+),(-?[0-9.]+)\\.json");

    /** station_id, name, lat, lng, temp_c, weather. */
    private final List<String[]> stations;

    WeatherServer() throws IOException {
        stations = ReplacementServers.table("weather_stations.tsv");
    }

    @Override
    public Answer answer(String path, Map<String, String> params) {
        Matcher point = CONDITIONS.matcher(path);
        if (!point.matches()) {
            return Answer.json("{\"response\":{\"error\":{\"type\":\"querynotfound\"}}}");
        }
        double lat = Double.parseDouble(point.group(1));
        double lng = Double.parseDouble(point.group(2));
        String[] nearest = null;
        double nearestMetres = Double.MAX_VALUE;
        for (String[] station : stations) {
            double metres = ReplacementServers.metres(lat, lng,
                    Double.parseDouble(station[2]), Double.parseDouble(station[3]));
            if (metres < nearestMetres) {
                nearest = station;
                nearestMetres = metres;
            }
        }
        // Values come from the fixed station table, so the same point always gets the same
        // observation, unlike the live weather service, whose readings change with the weather.
        return Answer.json("{\"current_observation\":{\"station_id\":" + q(nearest[0])
                + ",\"observation_location\":{\"full\":" + q(nearest[1]) + ",\"latitude\":" + q(nearest[2])
                + ",\"longitude\":" + q(nearest[3]) + "},\"temp_c\":" + nearest[4]
                + ",\"weather\":" + q(nearest[5]) + "}}");
    }
}
