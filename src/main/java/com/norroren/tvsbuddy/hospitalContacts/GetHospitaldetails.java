/*
 * Finds places of one kind around the last stored position and lists them with phone numbers.
 * onCreateView picks the kind from AppConstants.HELP_FLAG, builds a nearby-search URL and sends it
 * through a Volley queue. showPlaces adds one row per result and starts one details request per
 * row, so a list of n places costs n + 1 requests. All requests share errorListener, which puts
 * the connection message back over the list.
 */
package com.norroren.tvsbuddy.hospitalContacts;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overlay listing the places near AppConstants.CURRENT_LATITUDE/LONGITUDE with their phone
 * numbers, nearest first: hospitals when AppConstants.HELP_FLAG is 0, service centres when it is 1.
 * The places come from the Places nearby search; each number from a details lookup. A row's call
 * button is bound to the host's callBack, which reads txtPhoneNumber from the button's parent.
 */
public class GetHospitaldetails extends Fragment {

    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    /**
     * Search radius in metres, as the Places API reads it.
     */
    private static final int PROXIMITY_RADIUS = 5000;
    private LinearLayout placeList;
    private TextView message;
    private RequestQueue queue;
    private String placesUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hospital_details_overlay, container, false);
        // Any HELP_FLAG other than 1 gives hospitals, not only 0.
        final String kind = AppConstants.HELP_FLAG == 1 ? "service centres" : "hospitals";
        String keyword = AppConstants.HELP_FLAG == 1 ? "service centre" : "hospital";
        ((TextView) rootView.findViewById(R.id.hospitalListTitle)).setText("Nearby " + kind);
        placeList = (LinearLayout) rootView.findViewById(R.id.hospitalList);
        message = (TextView) rootView.findViewById(R.id.hospitalListMessage);
        message.setText("Looking for " + kind + " near you...");

        queue = Volley.newRequestQueue(getActivity());
        // Both the search URL and the details URLs start from this base, so it is kept in a field
        // for fetchPhoneNumber.
        placesUrl = getString(R.string.google_apis_url) + "/maps/api/place/";
        String url = placesUrl + "nearbysearch/json?location=" + AppConstants.CURRENT_LATITUDE + ","
                + AppConstants.CURRENT_LONGITUDE + "&radius=" + PROXIMITY_RADIUS
                + "&keyword=" + Uri.encode(keyword) + "&key=" + GOOGLE_API_KEY;
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showPlaces(response.optJSONArray("results"), kind);
            }
        }, errorListener));
        return rootView;
    }

    /**
     * One row per place, in the order of the search (nearest first); the number is filled in when
     * its details arrive.
     */
    private void showPlaces(JSONArray results, String kind) {
        // A missing results array and an empty one both end with the not-found text.
        if (results == null || results.length() == 0) {
            message.setText("No " + kind + " found near you");
            return;
        }
        message.setVisibility(View.GONE);
        for (int i = 0; i < results.length(); i++) {
            JSONObject place = results.optJSONObject(i);
            View row = LayoutInflater.from(placeList.getContext())
                    .inflate(R.layout.hospital_details_row, placeList, false);
            ((TextView) row.findViewById(R.id.hospitalName)).setText(place.optString("name"));
            ((TextView) row.findViewById(R.id.hospitalAddress)).setText(place.optString("vicinity"));
            placeList.addView(row);
            // Each row is handed to its own request, so every number lands in the right row
            // whatever order the responses arrive in.
            fetchPhoneNumber(place.optString("place_id"), row);
        }
    }

    private void fetchPhoneNumber(String placeId, final View row) {
        String url = placesUrl + "details/json?placeid=" + Uri.encode(placeId) + "&key=" + GOOGLE_API_KEY;
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                // optString gives an empty string for a missing number, and a missing result
                // object gives the same, so both cases hide the call button.
                String number = result == null ? "" : result.optString("formatted_phone_number");
                ((TextView) row.findViewById(R.id.txtPhoneNumber)).setText(number);
                // A place without a number keeps no call button.
                row.findViewById(R.id.hospitalCall).setVisibility(number.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }, errorListener));
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The message is made visible again because showPlaces hides it once results arrive; a
            // single failed details lookup therefore shows this text above a list that is
            // otherwise filled.
            message.setVisibility(View.VISIBLE);
            message.setText("Check Internet Connection");
        }
    };
}
