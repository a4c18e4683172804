/*
 * Keeps one ride as static shared state. rideOn starts a trip or resumes one. rideOff copies the
 * point lists into AppConstants, stores the last point as the parked position and schedules
 * stopTrip after the cool-off delay. stopTrip geocodes the first and last points and opens the
 * summary screen. Calling rideOn before that delay fires cancels the pending stopTrip, so short
 * stops stay inside one trip.
 */
package com.norroren.tvsbuddy.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.events.RiderOff;
import com.norroren.tvsbuddy.events.RiderOn;
import com.norroren.tvsbuddy.events.TripOn;
import com.norroren.tvsbuddy.trip.TripProgressActivity;
import com.norroren.tvsbuddy.trip.TripSummaryActivity;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class RideStateManager {

    /**
     * The trip flag stays set across stops until stopTrip runs, while the rider flag covers only
     * the current riding spell.
     */
    public static boolean IS_TRIP_ON = false;
    public static boolean IS_RIDER_ON = false;

    /**
     * Epoch milliseconds from Date.getTime, held as doubles; their difference divided by 60000
     * gives minutes.
     */
    public static double TRIP_ON_TIME = 0;
    public static double TRIP_OFF_TIME = 0;

    public static double  speed = 0;
    public static double  maxSpeed  = 0;

    public static final int RIDER_MODE_LIMIT = 10;

    public static Location mCurrentLocation;
    public static Location mStartLocation;
    public static Location mStopLocation;

    /**
     * These are the running sum and sample count behind the average speed. The division is
     * floating-point, so a zero count gives NaN (0.0/0) rather than an exception.
     */
    public static double totalSpeed;
    public static int speedCounter;

    /**
     * A new trip gets fresh lists here, and rideOff and stopTrip hand these same references to the
     * AppConstants fields.
     */
    public static ArrayList<Location> locations;
    public static ArrayList<Double> latitudes;
    public static ArrayList<Double> longitudes;

    public static final int  RIDE_OFF_WAIT_PERIOD = 8000;
    public static final int  RIDE_ON_WAIT_PERIOD  = 2500;
    public static final int  COOL_OFF_PERIOD              = 600000;

    /**
     * They are built with the no-argument constructor during class initialization, so they post to
     * the looper of the thread that first loads this class. mHandler carries the pending stopTrip.
     */
    public static Handler mHandler = new Handler();
    public static Handler mHandlerRideOff = new Handler();
    public static Handler mHandlerRideOn  = new Handler();

    public static void rideOn(Location mCurrentLocation, Context context, final SharedPreferences.Editor editor, Geocoder geocoder) {
        EventBus.getDefault().post(new RiderOn(context));
        // Dropping a stopTrip that is still waiting from the last rideOff lets the rider continue
        // the same trip when riding again within the cool-off period.
        mHandler.removeCallbacksAndMessages(null);
        IS_RIDER_ON = true;
        editor.putBoolean("ISPARKED",false);
        editor.commit();
        // Only a new trip resets the maximum speed, the totals and the point lists and records the
        // start time; a resumed trip keeps accumulating.
        if (!IS_TRIP_ON) {
            totalSpeed = 0;
            speedCounter = 0;
            maxSpeed = 0;
            EventBus.getDefault().post(new TripOn(context));
            TRIP_ON_TIME = new Date().getTime();
            IS_TRIP_ON = true;
            locations = new ArrayList<>();
            latitudes = new ArrayList<>();
            longitudes = new ArrayList<>();
        }

    }
    public static void rideOff(Location mCurrentLocation,final SharedPreferences.Editor editor,
                               final Context context, final Geocoder geocoder) {
        TRIP_OFF_TIME = new Date().getTime();
        // Measured from the start of the trip, not of this riding spell, because TRIP_ON_TIME is
        // set once per trip.
        double durationSoFar = (TRIP_OFF_TIME - TRIP_ON_TIME);
        IS_RIDER_ON = false;
        // Precondition: rideOn has run at least once; otherwise locations is null and the size()
        // call below throws.
        AppConstants.locations = locations;
        AppConstants.latitudes = latitudes;
        AppConstants.longitudes = longitudes;
        EventBus.getDefault().post(new RiderOff(context, maxSpeed, durationSoFar, (totalSpeed / speedCounter)));
        // With at least one point, the last one becomes the parked position and stopTrip is
        // queued. With none, the user is sent back to the main screen and nothing is queued, so
        // IS_TRIP_ON stays set.
        if (AppConstants.locations.size() > 0) {
            editor.putString("ParkedLongitude", Double.toString(AppConstants.locations.get(AppConstants.locations.size() - 1).getLongitude()));
            editor.putString("ParkedLatitude", Double.toString(AppConstants.locations.get(AppConstants.locations.size() - 1).getLatitude()));
            editor.commit();
            AppConstants.Rideroff_Tripontext1 = "You are riding";
            AppConstants.Rideroff_Tripontext2 = "Your trip is still on";
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopTrip(editor, context, geocoder);
                }
            }, COOL_OFF_PERIOD); // 10 minutes
        } else {
            Toast.makeText(context, "Looks Like your stationary\nStart riding..", Toast.LENGTH_SHORT).show();
            ChangeIntentToDashboard changeIntentToDashboard = new ChangeIntentToDashboard();
            changeIntentToDashboard.onChangeIntentToDashboard(context, MainActivity.class);
        }
        // RIDE_START lives in a separate preferences file from the editor passed in, and it is
        // cleared on both branches.
        SharedPreferences sharedPref = context.getSharedPreferences("com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        SharedPreferences.Editor editorFlag=sharedPref.edit();
        editorFlag.putBoolean("RIDE_START",false);
        editorFlag.commit();
        mHandlerRideOff.removeCallbacksAndMessages(null);

    }
    /**
     * Runs from the cool-off timer posted by rideOff, and only clears mHandler when no trip is on.
     * The duration ends at the last rideOff time, not at the moment the delayed call fires.
     */
    public static void stopTrip(final SharedPreferences.Editor editor, final Context context, Geocoder geocoder) {
        double duration = 0.00;
        System.out.println("Inside Stop trip"+ System.currentTimeMillis());
        if (IS_TRIP_ON) {
            duration = (TRIP_OFF_TIME - TRIP_ON_TIME);
            // If the list is empty or a lookup fails, getLocationName gives an empty name instead
            // of throwing.
            AppConstants.START_LOCATION_NAME = getLocationName(geocoder, locations, 0);
            AppConstants.STOP_LOCATION_NAME = getLocationName(geocoder, locations, locations.size() - 1);
            editor.putBoolean("ISPARKED",true);
            editor.commit();
            IS_TRIP_ON = false;
            AppConstants.locations = locations;
            AppConstants.latitudes = latitudes;
            AppConstants.longitudes = longitudes;
            // launchTripSummary reads AppConstants.locations, so the assignment above must come
            // first.
            launchTripSummary(context,maxSpeed,AppConstants.START_LOCATION_NAME,AppConstants.STOP_LOCATION_NAME,duration);
        }
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Any failure here, such as a missing point list, is swallowed and the summary screen simply
     * does not open.
     */
    private static void launchTripSummary( Context context , double TripMaxSpeed ,String startLoc, String endLoc,double TripDuration ){
        try{

            Intent riderIntent;

            riderIntent = new Intent(context, TripSummaryActivity.class);
            riderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Converts milliseconds to minutes rounded to one decimal: 754000 ms gives 12.566…,
            // times 10 rounds to 126, so the extra reads "12.6".
            double durationInMins = (TripDuration/60000);

            riderIntent.putExtra("Caller", "Trip Service");
            riderIntent.putExtra("TRIP_TOP_SPEED", String.valueOf(TripMaxSpeed));
            riderIntent.putExtra("TRIP_START_LOC", startLoc);
            riderIntent.putExtra("TRIP_END_LOC", endLoc);
            riderIntent.putExtra("TRIP_DURATION",  String.valueOf(Math.round(durationInMins * 10) / 10.0));
            // Length of the route travelled, point to point.
            double dist = 0;
            for (int i = 1; i < AppConstants.locations.size(); i++) {
                dist += GetDistanceBetween(AppConstants.locations.get(i-1), AppConstants.locations.get(i));
            }
            String distString = String.valueOf(dist);
            // Above 1000 m the figure switches to kilometres with one decimal: 2345.6 m becomes
            // 2.3456, rounds via 23.456 → 23 and reads "2.3kms". 845.67 m stays in metres as
            // "845.7m", and exactly 1000 m reads "1000.0m".
            if(dist>1000)
            {
                dist=dist/1000;
                dist = (Math.round(dist*10))/10.0;
                distString = String.valueOf(dist) + "kms";
            }
            else
            {
                dist = (Math.round(dist*10))/10.0;
                distString = String.valueOf(dist) + "m";
            }
            riderIntent.putExtra("TRIP_DISTANCE", distString);
            context.startActivity(riderIntent);
        } catch(Exception e){}
    }
    /**
     * Locality of the indexed point from the geocoder, or "" when there is no point or no name.
     */
    private static String getLocationName(Geocoder geocoder, ArrayList<Location> points, int index) {
        try {
            String locality = geocoder.getFromLocation(points.get(index).getLatitude(), points.get(index).getLongitude(), 1).get(0).getLocality();
            return locality == null ? "" : locality;
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Returns straight-line metres from Location.distanceTo; a null endpoint yields 0, so it adds
     * nothing to the route total.
     */
    private static double GetDistanceBetween(Location from, Location to){

        double distance = 0;
        try {

            distance = from.distanceTo(to);

        } catch (NullPointerException e) {
            Log.d("Location reference is", "null");
        } catch (Exception e) {
            Log.d("Location reference is", "null");
        }

        return distance;

    }

    /**
     * Uses the last TRIP_OFF_TIME set by rideOff as the end of the duration, not the current time.
     */
    public static void launchTripProgress(Context context){
        double duration = (TRIP_OFF_TIME - TRIP_ON_TIME);
        launchProgressActivity(context,maxSpeed,duration,(totalSpeed / speedCounter));
    }

    private static void launchProgressActivity(Context context , double TripMaxSpeed ,
                                                 double TripDuration , double TripAvgSpeed){

        try{
            Intent riderIntent;
            riderIntent = new Intent(context, TripProgressActivity.class);
            riderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            riderIntent.putExtra("Caller", "Trip Service");
            // Rounds the average to one decimal, e.g. 23.46 → 234.6 → 235 → "23.5". A NaN average
            // becomes 0 through Math.round and prints "0.0".
            riderIntent.putExtra("AVERAGE_SPEED", String.valueOf(Math.round(TripAvgSpeed * 10) / 10.0));
            riderIntent.putExtra("TRIP_TOP_SPEED",  String.valueOf(TripMaxSpeed));
            riderIntent.putExtra("TRIP_DURATION", String.valueOf(Math.round( (TripDuration/60000) * 10) / 10.0 ));
            double dist = 0;
            for (int i = 1; i < AppConstants.locations.size(); i++) {
                dist += GetDistanceBetween(AppConstants.locations.get(i-1), AppConstants.locations.get(i));
            }
            String distString;
            if(dist>1000)
            {
                dist=dist/1000;
                dist = (Math.round(dist*10))/10.0;
                distString = String.valueOf(dist) + "kms";
            }
            else
            {
                dist = (Math.round(dist*10))/10.0;
                distString = String.valueOf(dist) + "m";
            }
            riderIntent.putExtra("TRIP_DISTANCE", distString);
            context.startActivity(riderIntent);

        }catch(Exception e){
        }
    }

}
