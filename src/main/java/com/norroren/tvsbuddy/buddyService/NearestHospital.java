/*
 * Finds the hospital nearest to a location and stores its coordinates in the flag file.
 * setNearByHospital builds a Places nearby-search URL for the keyword "hospital" within
 * PROXIMITY_RADIUS, then starts an AsyncTask whose doInBackground downloads the JSON text.
 * onPostExecute parses the results, keeps the entry nearest to mCurrentLocation, and writes it as
 * the floats NEAR_BY_HOSPITAL_LAT and NEAR_BY_HOSPITAL_LNG. mCurrentLocation is shared between the
 * call and the task, so a later call changes the origin used by a task that has not yet finished.
 * BuddyActivityService calls this every five minutes once it has a fix.
 */
package com.norroren.tvsbuddy.buddyService;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.norroren.tvsbuddy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestHospital {

    /**
     * The origin that onPostExecute measures distances from; replaced on every setNearByHospital
     * call.
     */
    Location mCurrentLocation;
    double minLat, minLng;
    Context context;
    SharedPreferences sharedPrefFlagFile;
    SharedPreferences.Editor flagFileEditor;
    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * Search radius in metres, as the Places nearby search expects.
     */
    private int PROXIMITY_RADIUS = 2000;

    public NearestHospital(Context context){
        this.context  = context;
    }

    public void setNearByHospital(Location currentLocation){
        mCurrentLocation = currentLocation;
        String mUrl = buildNearByHospitalSearchUrl(currentLocation);
        DownloadTask downloadTask = new DownloadTask();
        // Returns at once; the download runs in the background and the result is stored when
        // onPostExecute runs.
        downloadTask.execute(mUrl);
    }


    private String buildNearByHospitalSearchUrl(Location currentLocation) {


        String keyword = "hospital";
        try {
            keyword = URLEncoder.encode(keyword,"utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The base address comes from a string resource; only the path and query are fixed here.
        StringBuilder googlePlacesUrl =
                new StringBuilder(context.getString(R.string.google_apis_url) + "/maps/api/place/nearbysearch/json?");

         // The query then reads like
         // location=10.5,20.25&radius=2000&keyword=hospital&sensor=true&key=… appended to that
         // path.
         googlePlacesUrl.append("location=" +currentLocation.getLatitude() + "," + currentLocation.getLongitude());
         googlePlacesUrl.append("&radius=" + PROXIMITY_RADIUS);
         googlePlacesUrl.append("&keyword="+keyword);
         googlePlacesUrl.append("&sensor=true");
         googlePlacesUrl.append("&key=" + GOOGLE_API_KEY);

        return googlePlacesUrl.toString();
    }


    /** A method to download json data from url */
    private String downloadUrl(String strUrl) throws IOException {
        // Stays empty on a non-200 response or any exception caught below; only closing the stream
        // in the finally block can throw IOException out of this method.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                iStream = urlConnection.getInputStream();
                // Reading data from url
                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                StringBuffer sb  = new StringBuffer();

                String line = "";

                // readLine drops line breaks, so lines are joined directly; that does not change
                // how the JSON parses.
                while( ( line = br.readLine()) != null){
                    sb.append(line);
                }

                data = sb.toString();

                br.close();
            }else {
                Log.d("No response from server", "" + urlConnection.getResponseCode());
            }
        }
        catch(UnknownHostException e){
            Log.d("Chec", "");
        }
        catch(Exception e){
            Log.d("Check your internet ", "");
        }
        finally{
            // Runs on success and on failure, so the stream is closed and the connection released
            // every time.
            if(iStream!= null){
                iStream.close();
            }
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /** A class to download data from Google Places */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Invoked by execute() method of this object

        @Override
        protected String doInBackground(String... url) {

            // Only url[0] is used; any failure is logged and gives an empty string.
            String data = "";

            try {

                // The key is masked before the URL is logged.
                Log.d("debug", url[0].replace(GOOGLE_API_KEY, "***"));

                data = downloadUrl(url[0]);

            } catch (NullPointerException e) {
                Log.d("Background Task", e.toString());
            } catch (IOException e) {
                Log.d("IO Error", e.toString());
            } catch (Exception e) {
                Log.d("Background task", e.toString());
            }
            return data;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("debug", "Hospital Data" + result);

            try {

                sharedPrefFlagFile = context.getSharedPreferences("com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
                flagFileEditor =  sharedPrefFlagFile.edit();


                // An empty result or a body without "results" throws JSONException, which the
                // catch below handles, leaving the stored coordinates unchanged.
                JSONObject object = new JSONObject(result);
                JSONArray hospitals = object.getJSONArray("results");


                // A hospital replaces the current best when it is nearer: the offsets are compared
                // as one distance, with a degree of longitude shortened by the cosine of the
                // latitude.
                double lngScale = Math.cos(Math.toRadians(mCurrentLocation.getLatitude()));
                // Latitude offsets are at most 180 and longitude offsets at most 360, so this
                // starting distance is always larger and the first hospital always becomes the
                // current best.
                double maxLatDiff = 100000d;
                double maxLngDiff = 100000d;
                double nearLatSeen = 0;
                double nearLngSeen = 0;

                for (int i=0;i<hospitals.length();i++){
                    JSONObject hospital = hospitals.getJSONObject(i);
                    JSONObject geometry = hospital.getJSONObject("geometry");
                    JSONObject hospitalLocation = geometry.getJSONObject("location");

                    double lat  =  hospitalLocation.getDouble("lat");
                    double lng =  hospitalLocation.getDouble("lng");

                    Log.d("debug", "hospital lat and lng " + lat + " " + lng);

                    // Example at latitude 60, where lngScale is 0.5: hospital A at offset (0.01,
                    // 0.02) scores hypot(0.01, 0.01) ≈ 0.0141, and B at (0.015, 0) scores 0.015,
                    // so A is kept even though its raw longitude gap is larger.
                    if(Math.hypot(mCurrentLocation.getLatitude() - lat, (mCurrentLocation.getLongitude() - lng) * lngScale) < Math.hypot(maxLatDiff, maxLngDiff * lngScale)){
                        // The absolute offsets are enough here because hypot squares them.
                        maxLatDiff = Math.abs(mCurrentLocation.getLatitude() - lat);
                        maxLngDiff = Math.abs(mCurrentLocation.getLongitude() - lng);
                        nearLatSeen  = lat;
                        nearLngSeen = lng;
                    }

                    // The best so far is written after every entry, so after the loop the stored
                    // pair is the nearest hospital; an empty results array writes nothing.
                    flagFileEditor.putFloat("NEAR_BY_HOSPITAL_LAT", (float) nearLatSeen);
                    flagFileEditor.putFloat("NEAR_BY_HOSPITAL_LNG", (float) nearLngSeen);

                    flagFileEditor.commit();

                }

            } catch (JSONException e) {
                // A parse failure stores nothing, so the values from the last successful lookup
                // remain.
                Log.d("Json Error", "");
            }
        }
    }
}
