/*
 * Receives each location fix; implemented by BuddyActivityService for GPSManager.
 */
package com.norroren.tvsbuddy.buddyService;

import android.location.Location;

public interface GPSCallback {

    public void onGPSUpdate(Location location);
}
