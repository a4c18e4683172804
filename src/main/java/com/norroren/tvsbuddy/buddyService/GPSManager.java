package com.norroren.tvsbuddy.buddyService;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Listens to the GPS provider of the platform LocationManager and hands each fix to the
 * GPSCallback that is set, if any.
 */
public class GPSManager {

    private static final long GPS_MIN_TIME = 1000;
    private static final float GPS_MIN_DISTANCE = 0;

    private LocationManager locationManager = null;
    private GPSCallback gpsCallback = null;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix that arrives before the callback is set, or after it is cleared, is dropped.
            if (gpsCallback != null) {
                gpsCallback.onGPSUpdate(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public void startListening(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME,
                    GPS_MIN_DISTANCE, locationListener);
        } catch (SecurityException e) {
            Log.d("GPSManager", "location permission missing");
        }
    }

    public void stopListening() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;
    }

    public void setGPSCallback(GPSCallback gpsCallback) {
        this.gpsCallback = gpsCallback;
    }
}
