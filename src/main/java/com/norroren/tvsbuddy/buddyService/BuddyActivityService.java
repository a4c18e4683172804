/*
 * Runs as a bound service that turns each GPS fix from GPSManager into ride state held in
 * RideStateManager. onGPSUpdate re-reads the flag file, stores the fix and a rounded km/h speed,
 * switches fall detection on or off, and in automatic mode schedules delayed ride-on or ride-off
 * on RideStateManager's handlers. Separately, a Timer looks up the nearest hospital every five
 * minutes and a one-thread executor checks every five seconds for a lost signal. Both background
 * tasks read lastKnownLocation and lastTime, which only onGPSUpdate writes. onDestroy stops all of
 * these and clears the RIDE_START flag.
 */
package com.norroren.tvsbuddy.buddyService;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.norroren.tvsbuddy.callRejector.CallManager;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.eventListeners.RiderEventsListener;
import com.norroren.tvsbuddy.eventListeners.TripEventsListener;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BuddyActivityService extends Service implements GPSCallback{


    GPSManager gpsManager =  null;
    /**
     * Null until the first fix; written only by onGPSUpdate and read by the hospital timer and the
     * signal-loss check.
     */
    Location lastKnownLocation = null;
    Boolean isAutomatic, isRideStarted;
    SharedPreferences sharedPref, sharedPrefFlagFile;
    SharedPreferences.Editor editor, flagFileEditor;
    FallDetect fallDetect = null;
    Geocoder geocoder;
    NearestHospital nearestHospital = null;
    /**
     * Wall-clock milliseconds of the latest fix; 0 means no fix yet, which the signal-loss check
     * treats as "nothing to check".
     */
    double lastTime = 0;
    /**
     * Returned by onBind so a client in the same process can reach this instance through
     * LocalBinder.
     */
    IBinder mBinder = new LocalBinder();
    RiderEventsListener riderEventsListener;
    TripEventsListener tripEventsListener;
    Timer timer;
    ScheduledExecutorService scheduledExecutorService;


    /**
     * Registers as the GPS callback and loads the rider mode and ride-start flags from the flag
     * file. The hospital lookup and the signal-loss check are scheduled here.
     */
    @Override
    public void onCreate() {

        gpsManager = new GPSManager();
        gpsManager.startListening(getApplicationContext());
        gpsManager.setGPSCallback(this);

        riderEventsListener = new RiderEventsListener(this);
        tripEventsListener = new TripEventsListener();

        riderEventsListener.register();
        tripEventsListener.register();

        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

        sharedPref = getSharedPreferences("com.norroren.tvsbuddy.locationFile",Context.MODE_PRIVATE);
        // This editor is handed to every rideOn and rideOff call made by this service.
        editor = sharedPref.edit();

        sharedPrefFlagFile = getSharedPreferences("com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);

        // If the keys were never written, the service starts in automatic mode with no ride
        // started.
        isAutomatic = sharedPrefFlagFile.getBoolean("RIDER_MODE",true);
        isRideStarted = sharedPrefFlagFile.getBoolean("RIDE_START", false);

        fallDetect = new FallDetect(BuddyActivityService.this);
        nearestHospital = new NearestHospital(BuddyActivityService.this);

        timer = new Timer();
        TimerTask hospitalTask = new TimerTask() {
            @Override
            public void run() {
                if(lastKnownLocation != null){
                    nearestHospital.setNearByHospital(lastKnownLocation);
                }
            }
        };

        // 1000*60*5 = 300000 ms, so the first lookup runs at once and then every five minutes;
        // runs before the first fix do nothing because lastKnownLocation is still null.
        timer.schedule(hospitalTask, 0l, 1000*60*5);
        handleGPSSignalLoss();
    }


    @Override
    public void onGPSUpdate(Location location) {

        // The flags are read again on every fix, so a change written to the flag file takes effect
        // at the next fix.
        sharedPrefFlagFile = getSharedPreferences("com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        isAutomatic = sharedPrefFlagFile.getBoolean("RIDER_MODE",true);
        isRideStarted = sharedPrefFlagFile.getBoolean("RIDE_START", false);
        boolean isFallAlertOn = sharedPrefFlagFile.getBoolean("FALL_ALERT", false);


        Log.d("Rider Mode data" ,""+isAutomatic);
        Log.d("is ride started", "" + isRideStarted);
        Log.d("Location data", "" + location);
        Log.d("is Fall alert on", "" + isFallAlertOn);

        lastTime = new Date().getTime();
        lastKnownLocation = location;
        // Publishes the latest coordinates through static fields in AppConstants.
        AppConstants.CURRENT_LATITUDE = lastKnownLocation.getLatitude();
        AppConstants.CURRENT_LONGITUDE = lastKnownLocation.getLongitude();

        // Converts the GPS speed from m/s to km/h and rounds it to one decimal place. For example,
        // 4.27 m/s gives 15.372, which rounds to 15.4.
        RideStateManager.speed = location.getSpeed() * 3.6F;
        RideStateManager.speed = (double) Math.round(RideStateManager.speed * 10) / (double) 10l;//rounding
        // Keeps a running sum and count of per-fix speeds in RideStateManager.
        RideStateManager.totalSpeed += RideStateManager.speed;
        ++ RideStateManager.speedCounter;

        // This choice is made again on each fix: the accelerometer is only watched at 10 km/h or
        // more with the fall alert on, so a slower fix or a disabled alert unregisters it.
        if(RideStateManager.speed >= 10.0 &&  isFallAlertOn){

            fallDetect.startSensorListener();

        }else{

            fallDetect.stopSensorListener();
        }

        if(isAutomatic){

            if(RideStateManager.speed >= 10.0){

                // A fast fix cancels any pending ride-off, so a short slowdown shorter than
                // RIDE_OFF_WAIT_PERIOD does not end the ride.
                RideStateManager.mHandlerRideOff.removeCallbacksAndMessages(null);

                if(!RideStateManager.IS_RIDER_ON){

                    // Each fast fix posts another delayed check while the rider is off; the first
                    // one to run clears the others in checkBackInSomeTime.
                    RideStateManager.mHandlerRideOn.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // RideStateManager.speed is read when the check runs, not when it was
                            // posted, so the ride only starts if the speed is still at least 10
                            // km/h after the wait.
                            checkBackInSomeTime(location, RideStateManager.speed);
                        }
                    }, RideStateManager.RIDE_ON_WAIT_PERIOD);

                }

            }

            else{

                // A slow fix cancels any pending ride-on; if a ride is on, rideOff runs after
                // RIDE_OFF_WAIT_PERIOD unless a later fast fix cancels it first.
                RideStateManager.mHandlerRideOn.removeCallbacksAndMessages(null);

                if(RideStateManager.IS_RIDER_ON){

                    RideStateManager.mHandlerRideOff.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            RideStateManager.rideOff(location, editor, BuddyActivityService.this, geocoder);
                            Log.d("debug", "NORMAL RIDE OFF");

                        }

                    }, RideStateManager.RIDE_OFF_WAIT_PERIOD);
                }
            }
        }


        if(RideStateManager.IS_TRIP_ON && RideStateManager.IS_RIDER_ON){

            // The trip path and maximum speed are recorded only while both the trip and the rider
            // state are on.
            RideStateManager.locations.add(location);
            RideStateManager.latitudes.add(location.getLatitude());
            RideStateManager.longitudes.add(location.getLongitude());

            //getting the max speed for every trip once it is on
            if(RideStateManager.speed > RideStateManager.maxSpeed){

                RideStateManager.maxSpeed = RideStateManager.speed;

            }
        }

    }


    /**
     * Maps the RIDE_START flag onto rider state with no location, calling rideOn or rideOff only
     * when the state must change, so repeated calls do not trigger it again.
     */
    private void manualRideMode(Location location) {

        //rider on when the ride is started
        //rider off when the ride is ended

        if(isRideStarted){

            if(!RideStateManager.IS_RIDER_ON){
                RideStateManager.rideOn(null, this, editor, geocoder);
            }
        }
        else{
            if(RideStateManager.IS_RIDER_ON){
                RideStateManager.rideOff(null, editor, this, geocoder);
            }
        }
    }

    private void checkBackInSomeTime(Location location, Double speed){

        // Clears any other pending ride-on checks so that only one can start the ride.
        RideStateManager.mHandlerRideOn.removeCallbacksAndMessages(null);

        int accuracy =(int) location.getAccuracy();

        Log.d("Location accuracy was", ""+location.getAccuracy());

        if(speed >= 10.0 && !RideStateManager.IS_RIDER_ON){
            // Accuracy is truncated to whole metres before the test, so 15.9 becomes 15 and passes
            // while 16.0 fails.
            if(accuracy < 16) {
                RideStateManager.rideOn(location, this, editor, geocoder);
            }
        }
    }


    /**
     * Every 5 s, turns an automatic ride off if no fix has arrived for more than 5000 ms; a manual
     * ride is ended by the rider. It does nothing before the first fix, while lastTime is still 0.
     */
    private void handleGPSSignalLoss(){

        final Runnable checkGPSSignal = new Runnable() {
            @Override
            public void run() {

                Log.d("debug", "checking duration");
                Log.d("debug", "last time is" + Double.toString(lastTime));
                if(lastTime != 0) {
                    // Example: a fix at time t and a check at t + 7000 ms gives 7000 > 5000, so an
                    // automatic ride that is on gets turned off.
                    double duration = new Date().getTime() - lastTime;
                    Log.d("debug", "duration time is" + Double.toString(duration));
                    if (duration > 5000) {
                        // isAutomatic is the value last loaded by onCreate or onGPSUpdate.
                        if (RideStateManager.IS_RIDER_ON && isAutomatic) {
                            RideStateManager.rideOff(lastKnownLocation, editor, BuddyActivityService.this, geocoder);
                            Log.d("debug", "GPSSIGNALLOSS");
                        }
                    }
                }
            }
        };


        // Schedule the task to run starting now and then every 5 seconds
        scheduledExecutorService =  Executors.newScheduledThreadPool(1);
        // A single-thread pool keeps this check off the main thread and runs it every 5 seconds
        // until shutdownNow in onDestroy.
        scheduledExecutorService.scheduleAtFixedRate(checkGPSSignal, 0l, 5, TimeUnit.SECONDS);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // GPS updates stop and the callback is cleared before the reference is dropped, so no more
        // onGPSUpdate calls reach a destroyed service.
        gpsManager.stopListening();
        gpsManager.setGPSCallback(null);

        gpsManager = null;
        EventBus.getDefault().unregister(riderEventsListener);
        EventBus.getDefault().unregister(tripEventsListener);
        // Stops the hospital timer and the signal-loss executor so that neither runs against this
        // service afterwards.
        timer.cancel();
        scheduledExecutorService.shutdownNow();

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AppConstants.NOTIFICATION_ID);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AppConstants.NOTIFICATION_ID_SETTING);
        CallManager.disableReceiver(this);

        //turn off the ride after service destroyed
        SharedPreferences sharedpref = getSharedPreferences("com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpref.edit();
        editor.putBoolean("RIDE_START", false);
        // commit writes synchronously, so RIDE_START is false on disk before onDestroy returns.
        editor.commit();

        // Unregisters the accelerometer listener in case the last fix left it running.
        fallDetect.stopSensorListener();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }


    /**
     * Lets a bound client in the same process get the service object directly.
     */
    public class LocalBinder extends Binder {

        //return server instance
        public BuddyActivityService getServerInstance(){
            return BuddyActivityService.this;
        }
    }


}
