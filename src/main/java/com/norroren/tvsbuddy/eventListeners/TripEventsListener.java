/*
 * Reacts to trip start and stop events on the default EventBus once register is called. A TripOn
 * clears the stored call logs through CallLogsDAL; a TripOff opens TripSummaryActivity with the
 * event's top speed, start and stop locations, duration in minutes and a distance summed over
 * AppConstants.locations.
 */
package com.norroren.tvsbuddy.eventListeners;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.events.TripOff;
import com.norroren.tvsbuddy.events.TripOn;
import com.norroren.tvsbuddy.trip.CallLogsDAL;
import com.norroren.tvsbuddy.trip.TripSummaryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * it is triggered when trip is either on or off.
 */
public class TripEventsListener
{
    public void register()
    {
        EventBus.getDefault().register(this);
    }
    /**
     * Runs at each trip start, so call logs from an earlier trip are gone before this one begins.
     */
    @Subscribe
    public void onTripOn(TripOn event)
    {

        //reset call logs when trip starts
        CallLogsDAL.deleteAllLogs(event.getContext());

    }
    @Subscribe
    public void onTripOff(TripOff event)
    {
        //show summary when trip is marked finished
        launchTripSummary(event.getContext(),event.getMaxSpeed(),event.getStartLocation(),
                event.getStopLocation(),event.getDuration());
    }

    private void launchTripSummary(Context context,double maxSpeed,String startLoc,String stopLoc,double duration)
    {
        try
        {
            //set intent to call trip summary page
            Intent riderIntent=new Intent(context,TripSummaryActivity.class);
            // NEW_TASK lets a non-Activity context, such as the event's context, start the summary
            // screen.
            riderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            double durInMin =(duration / 60000.0);

            //pass data to trip summary activity
            riderIntent.putExtra("Caller","Trip Service");
            riderIntent.putExtra("TRIP_TOP_SPEED", String.valueOf(maxSpeed));
            riderIntent.putExtra("TRIP_START_LOC", startLoc);
            riderIntent.putExtra("TRIP_END_LOC", stopLoc);
            // durInMin comes from milliseconds: 600000 ms gives 10.0 minutes, 125000 gives 2.0833,
            // sent as "2.1".
            riderIntent.putExtra("TRIP_DURATION", String.valueOf((Math.round(durInMin * 10.0) / 10.0)));

            // Path length over the shared locations in turn; with fewer than two it is 0.
            double length = 0;
            for (int i = 1; i < AppConstants.locations.size(); i++)
            {
                length += GetDistanceBetween(AppConstants.locations.get(i-1), AppConstants.locations.get(i));
            }

            String distance = "";

            // Same formatting as the ride progress: 850.46 m gives "850.5m", 2345.6 m gives
            // "2.3kms".
            if(length > 1000)
            {
                length = length / 1000;
                length = Math.round(length * 10.0) / 10.0;
                distance = String.valueOf(length) + "kms";
            }
            else
            {
                length = Math.round(length * 10.0) / 10.0;
                distance = String.valueOf(length) + "m";
            }

            riderIntent.putExtra("TRIP_DISTANCE",distance);
            //run the activity
            context.startActivity(riderIntent);
        }
        catch (Exception ex)
        {
            // Any failure is shown to the user as a long toast with the exception message instead
            // of reaching EventBus.
            Toast.makeText(context,ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Distance in metres between two fixes; a null fix is logged and counts as 0.
     */
    private double GetDistanceBetween(Location mStart, Location mEnd)
    {
        double distanceMeters = 0;

        try
        {
            distanceMeters = mStart.distanceTo(mEnd);
        }
        catch (NullPointerException ex)
        {
            Log.d("Location reference is","null");
        }
        catch (Exception ex)
        {
            Log.d("Location reference is","null");
        }
        return  distanceMeters;
    }

}
