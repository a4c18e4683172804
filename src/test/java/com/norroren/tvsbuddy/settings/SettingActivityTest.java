/*
 * Tests the settings screen's switches, ride-mode toggle and contact-count text against the
 * flagFile preferences it writes. open builds the screen directly and idles the main looper, and
 * the other settings tests use it too. openFromDrawer reaches the screen through SplashActivity,
 * MainActivity and the drawer's Settings item, as a returning user with onboarding complete and
 * permissions granted. Each test starts from TestState.reset, and tearDown clears the static
 * RideStateManager.IS_RIDER_ON that one test sets.
 */
package com.norroren.tvsbuddy.settings;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.SplashActivity;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.callRejector.CallBroadcastReceiver;
import com.norroren.tvsbuddy.utils.RideStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences flags = app.getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestState.reset();
    }

    @After
    public void tearDown() {
        // A static field outlives the test that set it, so it is put back here, which JUnit does
        // even when an assertion failed.
        RideStateManager.IS_RIDER_ON = false;
    }

    static SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs any work the screen posted to the main looper while starting, so its views show
        // stored state before callers read them.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** The drawer's Settings item, as a user with finished onboarding and granted permissions reaches it. */
    private SettingActivity openFromDrawer() {
        // commit writes synchronously, so the value is stored before SplashActivity is built
        // below.
        app.getSharedPreferences("TVSBuddy_User_Data", Context.MODE_PRIVATE).edit()
                .putString("ONBOARDING_COMPLETED", "COMPLETE").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity is built from the intent SplashActivity started, so it receives whatever
        // extras the splash passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void switchSurvivesReopeningAndLeavingDuringAManualRideBlocksCalls() {
        SettingActivity settings = openFromDrawer();
        // The badge shows on this first visit from the drawer and is gone when the screen is next
        // opened.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsBadgeCounter).getVisibility());
        settings.findViewById(R.id.settings_switch_incomingCalls).performClick();
        // The default given is the opposite of the expected value, so this passes only if the
        // click stored false. The FALL_ALERT and RIDER_MODE checks below work the same way.
        assertFalse(flags.getBoolean("INCOMING_CALL_CLICK_STATE", true));

        SettingActivity again = open();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.settingsBadgeCounter).getVisibility());
        assertFalse(((Switch) again.findViewById(R.id.settings_switch_incomingCalls)).isChecked());

        // Both the stored RIDE_START flag and the static rider flag are set, so the screen is left
        // while a ride is on.
        flags.edit().putBoolean("RIDE_START", true).commit();
        RideStateManager.IS_RIDER_ON = true;
        again.onBackPressed();
        // Leaving during the ride enables CallBroadcastReceiver, posts notification 2 about
        // rejecting calls and returns to MainActivity.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, CallBroadcastReceiver.class)));
        Notification calls = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Calls will be rejected automatically.", shadowOf(calls).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fallDetectionSwitchSetsTheFlagTheServiceReads() {
        SettingActivity settings = open();
        settings.findViewById(R.id.settings_switch_fallDetection).performClick();
        assertTrue(flags.getBoolean("FALL_ALERT", false));
        settings.findViewById(R.id.settings_switch_fallDetection).performClick();
        assertFalse(flags.getBoolean("FALL_ALERT", true));
    }

    @Test
    public void smsSectionShowsOnlyWithAutoSmsOnAndOpensTheTemplates() {
        SettingActivity settings = open();
        View section = settings.findViewById(R.id.smsSetting);
        // The template entry stays hidden until auto SMS is on. A newly opened screen still shows
        // it because SMS_ALERT persists.
        assertEquals(View.GONE, section.getVisibility());
        settings.findViewById(R.id.settings_switch_autoSms).performClick();
        assertTrue(flags.getBoolean("SMS_ALERT", false));
        assertEquals(View.VISIBLE, section.getVisibility());
        ((ViewGroup) section).getChildAt(0).performClick();
        assertEquals(SmsSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, open().findViewById(R.id.smsSetting).getVisibility());
        settings.findViewById(R.id.settings_switch_autoSms).performClick();
        assertEquals(View.GONE, section.getVisibility());
    }

    @Test
    public void modeFlipsToManualAndBackAfterTheAnimation() {
        SettingActivity settings = open();
        TextView mode = (TextView) settings.findViewById(R.id.modeText);
        assertEquals("AUTOMATIC", mode.getText().toString());
        settings.findViewById(R.id.showManual).performClick();
        // The switch to manual waits for an animation, so a second of main-looper time is run
        // before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("MANUAL", mode.getText().toString());
        // RIDER_MODE false means manual, and true means automatic.
        assertFalse(flags.getBoolean("RIDER_MODE", true));
        assertEquals("MANUAL", ((TextView) open().findViewById(R.id.modeText)).getText().toString());
        // the manual image stands for the mode in force: a tap on it goes back to automatic
        settings.findViewById(R.id.modeImageManual).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("AUTOMATIC", mode.getText().toString());
        assertTrue(flags.getBoolean("RIDER_MODE", false));
    }

    @Test
    public void contactCountIsWordedByNumber() {
        // Each smallText call opens a new screen, so rows inserted through ContactsDAL are read
        // afresh. 0 reads No Contacts selected, 1 takes the singular and 2 the plural.
        assertEquals("No Contacts selected", smallText());
        ContactsDAL.insertImportantContact(app, "9845012345", "Ravi");
        assertEquals("1 Contact added", smallText());
        ContactsDAL.insertImportantContact(app, "9000000001", "Kiran");
        assertEquals("2 Contacts added", smallText());
    }

    private String smallText() {
        return ((TextView) open().findViewById(R.id.smalltext)).getText().toString();
    }
}
