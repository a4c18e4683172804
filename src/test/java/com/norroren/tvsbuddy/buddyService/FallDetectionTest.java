/*
 * Checks the fall alert in BuddyActivityService. A simulated accelerometer is registered with the
 * sensor manager, a fresh service is created for each test, and GPS fixes and sensor events are
 * fed to it directly. The service listens to the accelerometer only while FALL_ALERT is on and the
 * last fix is fast enough. A near-zero reading followed by a strong one then starts
 * AccidentDetected.
 */
package com.norroren.tvsbuddy.buddyService;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.fallDetection.AccidentDetected;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FallDetectionTest {

    private Application app;
    private SensorManager sensors;
    private Sensor accelerometer;
    private ServiceController<BuddyActivityService> service;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adding the sensor to the shadow lets the service find an accelerometer to register its
        // listener on.
        shadowOf(sensors).addSensor(accelerometer);
        service = Robolectric.buildService(BuddyActivityService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void fallAlert(boolean on) {
        // The service reads FALL_ALERT from flagFile, and commit writes it before the next fix is
        // processed.
        app.getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE).edit()
                .putBoolean("FALL_ALERT", on).commit();
    }

    /** A GPS fix at the given speed in m/s, 2 s after the last; the service counts m/s times 3. */
    private void fix(float metresPerSecond) {
        // Advancing the clock 2 s and stamping the fix with the current elapsed time keeps fixes
        // apart in time. Idling the looper delivers the fix before the helper returns.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setSpeed(metresPerSecond);
        fix.setAccuracy(5);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The whole reading is on the z axis, so its magnitude equals the given value. In the tests,
     * 9.8 is resting gravity, 1.0 is near free fall and 25 is an impact.
     */
    private void accelerate(float magnitude) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, magnitude}).setTimestamp(1).build());
    }

    @Test
    public void freeFallThenImpactDuringARideOpensTheAlert() {
        fallAlert(true);
        fix(5);
        accelerate(9.8f);
        accelerate(1.0f);
        // Gravity and free fall alone start nothing; only the impact that follows does.
        assertNull(shadowOf(app).getNextStartedActivity());
        accelerate(25f);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AccidentDetected.class.getName(), alert.getComponent().getClassName());
        // NEW_TASK is required because the activity is started from a service rather than from an
        // activity.
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void accelerometerIsHeardOnlyAtSpeedWithTheSwitchOn() {
        fix(5);
        // At speed 5 with FALL_ALERT off, nothing listens. With it on, 2.5 is still too slow, 4
        // registers the listener and 1 removes it again. The threshold in these fixes therefore
        // lies between 2.5 and 4.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        fallAlert(true);
        fix(2.5f);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        fix(4);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        fix(1);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
