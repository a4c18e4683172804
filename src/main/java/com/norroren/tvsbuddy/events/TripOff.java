/*
 * Holds a finished trip's data: Context, top speed, start and end location strings and duration,
 * all fixed at construction because there are no setters. The shorter constructors leave the
 * numbers at 0 and the strings null.
 */
package com.norroren.tvsbuddy.events;

import android.content.Context;

public class TripOff {
    private Context context;
    private double maxSpeed;
    private String startLocation;
    private String endLocation;
    private double duration;

    public TripOff() {
    }

    public TripOff(Context context) {
        this.context = context;
    }

    public TripOff(Context context, double maxSpeed, String startLoc,String endLoc, double duration) {
        this.context = context;
        this.maxSpeed =maxSpeed;
        this.startLocation =startLoc;
        this.endLocation =endLoc;
        this.duration =duration;

    }

    public Context getContext() {
        return context;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public String getStartLocation() {
        return startLocation;
    }

    /**
     * Returns the value the constructor took as endLoc.
     */
    public String getStopLocation() {
        return endLocation;
    }

    public double getDuration() {
        return duration;
    }
}
