/*
 * Plain JUnit tests of DirectionsJSONParser on hand-written Directions responses. parse joins the
 * decoded polyline points of every step of a route into one list of lat/lng string maps.
 * totalDistance adds up the legs' distance values. A refused request makes parse throw
 * JSONException.
 */
package com.norroren.tvsbuddy.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DirectionsJSONParserTest {

    /**
     * One route with two legs: 1200 m over two steps and 850 m over one step.
     */
    private static final String ROUTE = "{\"status\":\"OK\",\"routes\":[{\"legs\":["
            + "{\"distance\":{\"value\":1200},\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
            + "{\"polyline\":{\"points\":\"_mqNvxq`@\"}}]},"
            + "{\"distance\":{\"value\":850},\"steps\":[{\"polyline\":{\"points\":\"??\"}}]}]}]}";

    @Test
    public void decodesTheStepsOfEachRouteAndSumsItsLegs() throws Exception {
        DirectionsJSONParser parser = new DirectionsJSONParser();
        List<List<HashMap<String, String>>> routes = parser.parse(new JSONObject(ROUTE));

        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        assertEquals(4, path.size());
        // each step's polyline starts again from 0,0
        assertEquals("38.5", path.get(0).get("lat"));
        assertEquals("-120.2", path.get(0).get("lng"));
        assertEquals("40.7", path.get(1).get("lat"));
        assertEquals("-120.95", path.get(1).get("lng"));
        assertEquals(2.552, Double.parseDouble(path.get(2).get("lat")), 1e-9);
        assertEquals(-5.503, Double.parseDouble(path.get(2).get("lng")), 1e-9);
        assertEquals("0.0", path.get(3).get("lat"));
        // 1200 + 850 = 2050 metres, checked with zero tolerance.
        assertEquals(2050, parser.totalDistance(new JSONObject(ROUTE)), 0);
    }

    @Test(expected = JSONException.class)
    public void refusedRequestHasNoRoute() throws Exception {
        // REQUEST_DENIED with an empty routes array must throw rather than return an empty list.
        new DirectionsJSONParser().parse(new JSONObject("{\"status\":\"REQUEST_DENIED\",\"routes\":[]}"));
    }
}
