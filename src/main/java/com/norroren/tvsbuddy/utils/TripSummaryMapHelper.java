/*
 * Plots a finished trip on a Google map. drawPath fits the camera to the recorded track, places
 * start and end markers and samples up to eight waypoints. It then builds a Directions request for
 * DownloadTask, which fetches the JSON on a worker thread and chains ParserTask to turn it into a
 * blue polyline. The track comes from the AppConstants coordinate lists, and the marker titles
 * come from the names RideStateManager.stopTrip stores there. Results reach the TripMapListener as
 * handleMapWithPlot with the parsed distance, or as handleMapError.
 */
package com.norroren.tvsbuddy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.trip.TripMapListener;
import com.norroren.tvsbuddy.trip.TripSummaryActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class TripSummaryMapHelper  {

    Geocoder geocoder;
    /**
     * Must also be an Activity, because the constructor and buildDirectionAPIUrl cast it to one.
     */
    TripMapListener activityInstance;
    GoogleMap mMap;
    ArrayList<LatLng> markerPoints;
    /**
     * The route length from the Directions parser, written in ParserTask's background step and
     * read in its onPostExecute.
     */
    double totalDistance;
    double countSize = 0.0;
    String savedMapImagePath;
    private static final int NO_OF_WAYPOINTS = 8;

    public TripSummaryMapHelper(TripMapListener context , GoogleMap map){
        activityInstance = context;
        mMap = map;
        // Throws ClassCastException when the listener is not an Activity.
        geocoder = new Geocoder(((Activity) context).getApplicationContext(), Locale.getDefault());
    }

    /**
     * Returns the locality of the first geocoder match, or null when there is no match, no
     * locality or the lookup fails.
     */
    public String getLocationName(double lat , double longitude){
        try{
            List<Address> addresses = geocoder.getFromLocation(lat,
                    longitude, 1);
            boolean hasAddresses   = addresses != null;
            // Evaluated even when addresses is null, so a null list throws here and the catch
            // returns null.
            boolean hasMinAddresses  = addresses.size() > 0;
            boolean hasValidAddress = hasAddresses & hasMinAddresses;
            if(hasValidAddress) {
                Address addressData = addresses.get(0);
                return addressData.getLocality();
            }
        }catch (Exception e){
            Log.d("Null ", "Failed to retreive the location name");
        }
        return null;
    }

    private void createMapBounds(){

        try{

            // The bounds cover every recorded point. An empty list makes build() throw, and the
            // catch absorbs it, skipping both the camera move and the markers.
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (int i = 0; i < AppConstants.latitudes.size(); i++) {
                LatLng point = new LatLng((AppConstants.latitudes.get(i)), AppConstants.longitudes.get(i));
                b.include(point);
            }
            LatLngBounds bounds = b.build();
            // 100 is the padding in pixels around the bounds.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            addMarkers();

        }catch(Exception e){
            Log.d("debug","not enough gps data");
        }

    }

    /**
     * Puts a red marker at the first point and a blue one at the last. The end longitude is
     * indexed by the size of the latitude list, so both lists must be the same length.
     */
    private void addMarkers(){

        mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConstants.latitudes.get(0), AppConstants.longitudes.get(0)))
                        .title(AppConstants.START_LOCATION_NAME)
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED))
        );

        mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConstants.latitudes.get(AppConstants.latitudes.size() - 1),
                                AppConstants.longitudes.get(AppConstants.latitudes.size() - 1)))
                        .title(AppConstants.STOP_LOCATION_NAME)
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
        );

    }
    private String extractWayPointsForPath(){

        String waypoints =  "waypoints=";
        countSize = 0.0;

        if((AppConstants.latitudes != null) && (AppConstants.longitudes != null) )
        {
            // At least one step so that short tracks still advance through the list
            int windowSize = Math.max(1, AppConstants.latitudes.size() / NO_OF_WAYPOINTS);
            int count = 0;
            // Steps through the track by windowSize, stopping before the last point, and keeps
            // only the first eight samples. With 50 points the step is 6 and indices 0 to 42 are
            // kept; with 5 points the step is 1 and indices 0 to 3 are kept. Each pair ends in
            // "|", and null lists leave just "waypoints=".
            for (int i = 0; i < AppConstants.latitudes.size()-1; i += windowSize,count++) {
                Log.v("I value", String.valueOf(i));
                if(count<NO_OF_WAYPOINTS) {
                    waypoints = waypoints + String.valueOf(AppConstants.latitudes.get(i)) + "," + String.valueOf(AppConstants.longitudes.get(i)) + "|";
                }
            }
        }

        return waypoints;
    }

    /**
     * Joins origin, destination, the fixed sensor flag and the waypoints into a query after the
     * google_apis_url resource and the Directions JSON path, e.g.
     * "?origin=10.5,20.25&destination=…&sensor=false&waypoints=…".
     */
    private String buildDirectionAPIUrl(LatLng origin , LatLng dest , String currentWaypoints){

        String str_origin = "origin="+origin.latitude+","+origin.longitude;
        String str_dest = "destination="+dest.latitude+","+dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin+"&"+str_dest+"&"+sensor+"&"+currentWaypoints;
        String output = "json";
        String url = ((Activity) activityInstance).getString(R.string.google_apis_url) + "/maps/api/directions/"+output+"?"+parameters;
        Log.d("URL" , ""+url);
        return url;

    }

    /**
     * Precondition: the AppConstants coordinate lists hold at least one point. createMapBounds
     * catches its own failures, but the get(0) below throws on an empty or null list. The map is
     * framed and marked before the request starts, and the line arrives later on the UI thread.
     */
    public void drawPath(){

        createMapBounds();
        String waypoints = extractWayPointsForPath();

        LatLng startPoint = new LatLng(AppConstants.latitudes.get(0), AppConstants.longitudes.get(0));
        LatLng endPoint = new LatLng(AppConstants.latitudes.get(AppConstants.latitudes.size() - 1),
                                     AppConstants.longitudes.get(AppConstants.latitudes.size() - 1));

        String url = buildDirectionAPIUrl(startPoint,endPoint,waypoints);

        DownloadTask downloadTask = new DownloadTask();
        // An AsyncTask can run only once and must be started on the UI thread, so each call makes
        // a new task.
        downloadTask.execute(url);
    }

    /**
     * The mMap parameter shadows the field, so the snapshot is taken of the map that is passed in.
     */
    public void createMapSnapShot(final Context activity, GoogleMap  mMap) {

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

            public void onSnapshotReady(Bitmap snapshot) {
                // Checks for the exact class, so a subclass or any other context gets no callback
                // and the bitmap is dropped.
                if(activity.getClass().equals(TripSummaryActivity.class))
                   ((TripSummaryActivity) activity).getSavedMapImage(snapshot);
            }
        };

        mMap.snapshot(callback);
    }

    /**
     * The first stage of the request chain: fetches the response body on a worker thread and then
     * starts ParserTask with it on the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            }catch(NullPointerException e){
                Log.d("Background Task",e.toString());
            }catch(IOException e){
                Log.d("IO Error",e.toString());
            }catch(Exception e){
                Log.d("Background task",e.toString());
            }
            // Stays empty on any failure; ParserTask then fails to parse it and the listener gets
            // the error.
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }

    /** A class to parse the Google Directions response in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>> >{

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try{
                // An empty or non-JSON body throws here, and routes stays null.
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
                // If this throws, the parsed routes are still returned and totalDistance keeps its
                // earlier value.
                totalDistance = parser.totalDistance(jObject);
                Log.d("TotalDistance ",""+totalDistance);
            }catch(Exception e){
                Log.d("Error in data parsing",e.toString());
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            // Only NullPointerException is caught. It covers a null route list from a failed parse
            // and a missing "lat" or "lng" key, and either sends the user handleMapError instead
            // of a plot.
            try {
                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    lineOptions.width(12);
                    lineOptions.color(Color.BLUE);

                }

                // Drawing polyline in the Google Map for the last route
                mMap.addPolyline(lineOptions);
                // Reached only after the polyline has been added, and passes the distance from the
                // parser.
                activityInstance.handleMapWithPlot(mMap, totalDistance);
            } catch(NullPointerException e){
                activityInstance.handleMapError("There was an error plotting your trip summary. Please retry later using Wifi");
            }

        }
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Returns the whole body with the line breaks that readLine drops, or an empty string on a
        // non-200 status or any exception, which are logged, not rethrown. Only a failing close in
        // the finally block can escape as IOException.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Checking for an HTTP 200 response before attempting to read from the socket.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Reading data from url
                iStream = urlConnection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                StringBuffer sb = new StringBuffer();

                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                data = sb.toString();

                Log.d("Response", "Response from URL" + data);

                br.close();
            }else{
                // The empty data makes ParserTask report the error to the listener on the UI thread.
                Log.d("No response from server" , ""+urlConnection.getResponseCode());
            }
        }catch(UnknownHostException e){
            Log.d("No response from server", e.toString());
        }catch(Exception e){
            Log.d("No response from server", e.toString());
        }finally{
            // The stream is closed only when it was opened, that is after an HTTP 200; the
            // connection is disconnected on every path.
            if(iStream!=null) {
                iStream.close();
            }
            if(urlConnection!=null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
