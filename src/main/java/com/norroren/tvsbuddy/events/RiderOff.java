/*
 * Rider-off event data: an optional Context plus the ride's top speed, duration and average speed.
 * Only the four-argument constructor sets the numbers; the other constructors leave them at 0.
 */
package com.norroren.tvsbuddy.events;

import android.content.Context;

public class RiderOff {
    private Context context;
    double maxSpeed;
    double duration;
    double avgSpeed;

    public RiderOff() {
    }

    public RiderOff(Context context) {
        this.context = context;
    }

    public RiderOff(Context context,double maxSpeed, double duration, double avgSpeed) {
        this.context = context;
        this.maxSpeed=maxSpeed;
        this.duration=duration;
        this.avgSpeed=avgSpeed;
    }
    public double getDuration() {
        return duration;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public Context getContext() {
        return context;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

}
