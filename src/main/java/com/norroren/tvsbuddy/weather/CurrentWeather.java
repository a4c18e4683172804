/*
 * Fetches current weather conditions for a coordinate from a web service through Volley and
 * reports temperature and condition text to a listener. getWeather stores the listener, place,
 * progress bar and context in fields and shows the bar, then setWeatherInfo queues the request. A
 * response goes to parseJson, which hides the bar and notifies the listener, while an error hides
 * the bar and shows a toast. The callbacks read those stored fields, so getWeather must run first;
 * isNight stands apart and reads only the device clock.
 */
package com.norroren.tvsbuddy.weather;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.norroren.tvsbuddy.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeather {

    private Context mContext;
    private LatLng currentPlace;
    ProgressBar weatherProgressIndicator;
    WeatherChangeListener mWeatherChangeListener;
    private RequestQueue queue;

    public void getWeather(WeatherChangeListener mWeatherChangeListener,
                           String userCityId, LatLng currentPlace,
                           ProgressBar weatherProgressIndicator,
                           Context context) {
        this.mContext = context;
        this.currentPlace = currentPlace;
        this.mWeatherChangeListener = mWeatherChangeListener;
        this.weatherProgressIndicator = weatherProgressIndicator;
        weatherProgressIndicator.setVisibility(View.VISIBLE);
        setWeatherInfo(userCityId);
    }

    /**
     * Uses the device's local hour: 7 through 17 count as day, any other hour as night, so 18:30
     * gives hour 18 and returns true. If anything throws, the result stays false.
     */
    public boolean isNight() {
        boolean isNight = false;
        try {
            Date currentTime = new Date();
            DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String time = sdf.format(currentTime);
            String times[] = time.split(":");
            if ((Integer.valueOf(times[0])) < 18 && (Integer.valueOf(times[0])) > 6) {
                isNight = false;
            } else {
                isNight = true;
            }
        } catch (Exception e) {
        }

        return isNight;
    }

    /**
     * The bar is hidden before parsing so it disappears even when "current_observation", "temp_c"
     * or "weather" is missing; in that case only a log line is written and the listener is not
     * called.
     */
    private void parseJson(JSONObject jsonObject) {

        weatherProgressIndicator.setVisibility(View.GONE);

        try {
            JSONObject result = jsonObject.getJSONObject("current_observation");
            int temp = result.getInt("temp_c");
            String weather = result.getString("weather");
            mWeatherChangeListener.onTemperatureChange(temp, weather);
        } catch (JSONException e) {
            Log.d("Json Error", "");
        }

    }

    private void setWeatherInfo(String userCityId) {

        // One request queue (and its dispatcher threads) serves every lookup of this object.
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext);
        }
        // For latitude 59.91 and longitude 10.75 this gives "59.91,10.75.json".
        String request = String.valueOf(currentPlace.latitude) + "," + String.valueOf(currentPlace.longitude) + ".json";
        String url = mContext.getString(R.string.weather_server_url) + "/api/YOUR_API_KEY/conditions/q/" + request;


        // A null body makes this a GET request, and Volley delivers both callbacks on the main
        // thread, which is what lets them touch views.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                weatherProgressIndicator.setVisibility(View.GONE);
                Toast.makeText(mContext, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        queue.add(req);
    }
}
