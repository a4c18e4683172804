/*
 * Small location helpers over a held Location and the shared AppConstants track: the track's last
 * point, the held location and its speed, and the straight-line distance between two points. The
 * speed and distance helpers return zero instead of failing on a null reference.
 */
package com.norroren.tvsbuddy.utils;

import android.location.Location;
import android.util.Log;

import com.norroren.tvsbuddy.common.AppConstants;

public class LocationManager {

    Location mapCurrentLocation;

    public Location getLastKnownLocation(){

        // Throws on an empty list, where the index becomes -1, and on a null list.
        return AppConstants.locations.get((AppConstants.locations.size() - 1));

    }

    public Location GetCurrentLocation(){

        Location CurrentLocation = null;

        try{

            CurrentLocation = mapCurrentLocation;

        }catch(NullPointerException e){
            Log.d("Location reference is" , "null");
        }

        return CurrentLocation;
    }

    public float GetCurrentSpeed(){

        float CurrentSpeed = 0;

        try{

            // With no location held, the speed reads as 0.
            CurrentSpeed = mapCurrentLocation.getSpeed();

        }catch(NullPointerException e){
            Log.d("Location data is null" , e.toString());
        }catch(Exception e){
            Log.d("Error in location" , "data");
        }

        return CurrentSpeed;

    }

    public double GetDistanceBetween(Location from , Location to){

        double distance = 0;
        try{

             // Gives metres from Location.distanceTo; a null endpoint gives 0.
             distance =  from.distanceTo(to);

        }catch(NullPointerException e){
            Log.d("Location reference is" , "null");
        }catch(Exception e){
            Log.d("Location reference is" , "null");
        }

        return distance;

    }

}
