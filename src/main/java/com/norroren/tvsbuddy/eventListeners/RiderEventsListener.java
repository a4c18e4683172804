/*
 * Reacts to rider-mode on and off events posted on the default EventBus, once register has been
 * called. On RiderOn it reads flags from a preferences file, sets CallManager's receiver from the
 * incoming-call flag, opens the RiderModeEngaged screen and posts two notifications. On RiderOff
 * it disables that receiver, cancels the notifications, and then either opens TripProgressActivity
 * with speed, duration and a distance summed over AppConstants.locations, or hands the end of the
 * trip to RideStateManager. Preference reads and notification managers live in fields shared by
 * both handlers.
 */
package com.norroren.tvsbuddy.eventListeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.callRejector.CallManager;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.events.RiderOff;
import com.norroren.tvsbuddy.events.RiderOn;
import com.norroren.tvsbuddy.riderMode.RiderModeEngaged;
import com.norroren.tvsbuddy.settings.SettingActivity;
import com.norroren.tvsbuddy.trip.TripProgressActivity;
import com.norroren.tvsbuddy.utils.RideStateManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * it is triggered when rider mode is either on or off.
 */
public class RiderEventsListener
{
    //globals
    Context context;
    /**
     * Points at the flag file after checkRideModeStatus, but onRideOff repoints it to the location
     * file when it stops a trip, so every reader must call checkRideModeStatus first.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    Geocoder geocoder;
    //Handler for notifications.
    NotificationManager notificationManager = null;
    /**
     * Both managers stay null until showRideNotification runs, which lets hideRideNotification
     * skip cancelling when nothing was shown.
     */
    NotificationManager notificationManagerSetting = null;
    /**
     * Boxed and null until checkRideModeStatus fills them; onRideOff unboxes both, so the read has
     * to come first. Absent keys give true and false.
     */
    Boolean isAutomatic;
    Boolean isRideStarted;
    public RiderEventsListener(Context ctx)
    {
        this.context = ctx;
    }

    public void register()
    {
        EventBus.getDefault().register(this);
    }

    private void checkRideModeStatus()
    {
        sharedPref = context.getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        isAutomatic = sharedPref.getBoolean("RIDER_MODE", true);
        isRideStarted = sharedPref.getBoolean("RIDE_START", false);
    }
    /**
     * Reads whichever file sharedPref currently holds and throws if checkRideModeStatus has not
     * run yet; a missing key counts as calls allowed.
     */
    public boolean isIncomingCallsAllowed()
    {
        return sharedPref.getBoolean("INCOMING_CALL_CLICK_STATE", true);
    }
    @Subscribe
    public void onRideOn(RiderOn event)
    {
        try
        {
            checkRideModeStatus();

            // With calls not allowed (flag false) the receiver is enabled; otherwise it is
            // explicitly disabled.
            if(!isIncomingCallsAllowed())
            {
                CallManager.enableReceiver(event.getContext());
            }
            else
            {
                CallManager.disableReceiver(event.getContext());
            }
                engageRider(event.getContext());
                showRideNotification(event.getContext());
        }
        catch (Exception ex)
        {
            // Any exception skips the steps after it, leaving only a log entry.
            Log.e("RiderEventsListener", "Ride on steps skipped", ex);
        }
    }
    @Subscribe
    public void onRideOff(RiderOff event)
    {
        checkRideModeStatus();
        //stop blocking calls from come in, even when calls were allowed during the ride
        CallManager.disableReceiver(event.getContext());

        //hide the notification
        hideRideNotification();

        //if automatic is ON for the trip
        if (isAutomatic)
        {
            // Speeds and duration come straight from the RiderOff event; launchProgressActivity
            // treats the duration as milliseconds.
            launchProgressActivity(event.getContext(),event.getMaxSpeed(),event.getDuration(),event.getAvgSpeed());
        }
        //if automatic is OFF for the trip and a ride is marked as finished by the rider
        else if(!isRideStarted)
        {
            // sharedPref is repointed here to the location file, whose editor
            // RideStateManager.stopTrip receives together with the geocoder.
            geocoder = new Geocoder(context, Locale.getDefault());
            sharedPref = context.getSharedPreferences("com.norroren.tvsbuddy.locationFile", Context.MODE_PRIVATE);
            editor = sharedPref.edit();
            RideStateManager.stopTrip(editor,context,geocoder);
        }
    }
    /**
     * Display  a notification when a ride is started
     */
    private void showRideNotification(Context context)
    {
        String messageText = "";
        if(isIncomingCallsAllowed())
        {
            messageText = "Calls will not be rejected automatically.";
        }
        else
        {
            messageText= "Calls will be rejected automatically.";
        }


        Notification noti = new Notification.Builder(context)
                .setContentTitle("Rider mode engaged!").setSmallIcon(R.drawable.red_horse).build();
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ONGOING_EVENT keeps this title-only notification from being swiped away, so it
        // lasts until hideRideNotification cancels NOTIFICATION_ID.
        noti.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(AppConstants.NOTIFICATION_ID, noti);

                //explicitly specify activity
                Intent settingsIntent = new Intent(context, SettingActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing SettingActivity on top of the stack
                // instead of stacking a new one; the request code below keeps the low 28 bits of
                // the clock, so it is always non-negative, within 0 to 268435455.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                //generate unique id
                final int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);

                //initialising the object
                PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueInt,
                        settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT );

                // Carries the message chosen above and opens settings on touch; setAutoCancel
                // removes it after the tap.
                Notification notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.red_horse)
                        .setContentTitle(messageText)
                        .setContentText("Touch to change settings.")
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();

                notificationManagerSetting =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManagerSetting.notify(AppConstants.NOTIFICATION_ID_SETTING, notification);
    }
    /**
     * Hide the notification when the ride ends
     */
    private void hideRideNotification()
    {
        if (notificationManager != null)
        {
            notificationManager.cancel(AppConstants.NOTIFICATION_ID);
        }

        if(notificationManagerSetting != null)
        {
            notificationManagerSetting.cancel(AppConstants.NOTIFICATION_ID_SETTING);
        }
    }
    private void engageRider(Context ctx)
    {
        try
        {
            //set intent to enage rider screens
            Intent RiderIntent = new Intent(ctx, RiderModeEngaged.class);
            // NEW_TASK is needed because ctx may be a service or application context, from which
            // Android refuses startActivity without it. Any failure here is swallowed.
            RiderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //start activity
            ctx.startActivity(RiderIntent);
        }
        catch (Exception ex)
        {
        }
    }

    private void launchProgressActivity(Context context,double maxSpeed,double duration,double avgSpeed)
    {
        try
        {
            //set intent to call trip progress page
            Intent riderIntent = new Intent(context,TripProgressActivity.class);
            riderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            riderIntent.putExtra("Caller","Trip Service");
            // One-decimal rounding by scaling: avgSpeed 12.345 gives 123.45, rounds to 123, then
            // 12.3. Top speed is passed unrounded.
            riderIntent.putExtra("AVERAGE_SPEED",String.valueOf((Math.round(avgSpeed * 10.0) / 10.0)));
            riderIntent.putExtra("TRIP_TOP_SPEED", String.valueOf(maxSpeed));
            // Duration arrives in milliseconds: 95000 ms gives 1.5833 minutes, sent as "1.6".
            double durInMin =(duration / 60000.0);
            riderIntent.putExtra("TRIP_DURATION", String.valueOf((Math.round(durInMin * 10.0) / 10.0)));

            // Path length over the recorded fixes in turn, so a round trip counts the way out and
            // back; with fewer than two fixes it is 0.
            double length = 0;
            for (int i = 1; i < AppConstants.locations.size(); i++)
            {
                length += GetDistanceBetween(AppConstants.locations.get(i-1), AppConstants.locations.get(i));
            }

            String distance = "";

            // Over 1000 m is shown in kilometres: 1530.27 becomes 1.53027, then "1.5kms"; exactly
            // 1000 stays "1000.0m".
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
            //start activity
            context.startActivity(riderIntent);
        }
        catch (Exception ex)
        {
        }
    }
    /**
     * Returns metres from Location.distanceTo, or 0 when either fix is null, so a null entry adds
     * nothing to the path.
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
