/*
 * Watches the default accelerometer and opens the AccidentDetected screen once a very low reading
 * (free fall) and a very high reading (impact) have both been seen. BuddyActivityService creates
 * one instance and calls startSensorListener or stopSensorListener on every GPS fix, depending on
 * speed and the fall-alert flag. Each reading's magnitude and axis values are stored in lists, and
 * GetData gives their minimum and maximum; only the two magnitude flags decide whether the screen
 * opens.
 */
package com.norroren.tvsbuddy.buddyService;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norroren.tvsbuddy.fallDetection.AccidentDetected;

import java.util.ArrayList;
import java.util.List;

public class FallDetect implements SensorEventListener
{
    /**
     * Null when the device has no accelerometer.
     */
    public Sensor mAcceleromter = null;

    public SensorManager mSensorManager;

    public Context context = null;

    private boolean flagImpact = false, flagInactive = false, flagFall = false;

    /**
     * Every reading since construction is kept here, rounded to five decimals.
     */
    private final List<Double> sampleDataMagnitude = new ArrayList<>();
    private final List<Double> sampleDataX = new ArrayList<>();
    private final List<Double> sampleDataY = new ArrayList<>();
    private final List<Double> sampleDataZ = new ArrayList<>();

    public final int MIN_THRESHOLD_MAGNITUDE = 2;
    public final int MAX_THRESHOLD_MAGNITUDE = 16;

    FallDetect(Context context) {

        this.context = context;

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        mSensorManager.getSensorList(Sensor.TYPE_ALL);
        Sensor accelerometerSensor = null;

        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))!= null){

            accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            // success! we have an accelerometer

            mAcceleromter=accelerometerSensor;
        }
        else {

            mAcceleromter=null;

        }

    }

    public void startSensorListener(){

        mSensorManager.registerListener(this,mAcceleromter,SensorManager.SENSOR_DELAY_NORMAL);

    }

    public void stopSensorListener(){

        mSensorManager.unregisterListener(this);
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    public final void onSensorChanged(SensorEvent event)
    {
        // The accelerometer returns 3 values, one for each axis.

        float x = event.values[0];

        float y = event.values[1];

        float z = event.values[2];

        removeGravity(x, y, z);

    }

    /**
     *
     * @param xt x-axis acceleration
     * @param yt y-axis acceleration
     * @param zt z-axis acceleration
     */
    private void removeGravity(float xt, float yt, float zt)
    {
        // Accelerometer values are in m/s² and include gravity, so a device at rest gives about
        // 9.81, which sets neither flag.
        double magnitude = GetData.getMagnitude(xt, yt, zt);
        // Rounds to five decimals: 9.8066512 becomes 9.80665.
        sampleDataMagnitude.add(Math.round(magnitude * 100000.0) / 100000.0);
        sampleDataX.add(Math.round(xt* 100000.0) / 100000.0);
        sampleDataY.add(Math.round(yt* 100000.0) / 100000.0);
        sampleDataZ.add(Math.round(zt* 100000.0) / 100000.0);

        double minV = GetData.getMin(sampleDataMagnitude);
        double maxV = GetData.getMax(sampleDataMagnitude);

        double minX = GetData.getMin(sampleDataX);
        double maxX = GetData.getMax(sampleDataX);

        double minY = GetData.getMin(sampleDataY);
        double maxY = GetData.getMax(sampleDataY);

        double minZ = GetData.getMin(sampleDataZ);
        double maxZ = GetData.getMax(sampleDataZ);

        GetData.printAccelerationData(sampleDataMagnitude, minV, maxV);
        GetData.printAccelerationData(sampleDataX, minX, maxX);
        GetData.printAccelerationData(sampleDataY, minY, maxY);
        GetData.printAccelerationData(sampleDataZ, minZ, maxZ);

        // Free-fall flag: the magnitude is below 2. The two flags can be set by different events
        // and stay set until both are true.
        if (magnitude < MIN_THRESHOLD_MAGNITUDE) {
            flagFall = true;
        }

        // Impact flag: the magnitude is above 16.
        if (magnitude > MAX_THRESHOLD_MAGNITUDE) {
            // Example: (0, 12, 12) gives sqrt(288) ≈ 16.97, which is above 16 and sets the flag.
            flagImpact = true;
        }

        if (flagFall && flagImpact)
        {
            // Both flags are cleared before launching, so another alert needs a new free-fall
            // reading and a new impact reading.
            flagFall = false;
            flagImpact = false;
            Intent i = new Intent(context, AccidentDetected.class);
            // Needed because the context is a Service rather than an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
