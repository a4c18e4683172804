/*
 * Checks CallBroadcastReceiver. Ringing broadcasts are sent by hand, and the tests then look at
 * ended calls, the SMS reply, toasts and the call log. The EndedCalls shadow replaces
 * TelecomManager for this class so ended calls can be counted. One important contact is stored
 * before each test.
 */
package com.norroren.tvsbuddy.callRejector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.norroren.tvsbuddy.RideFixtures;
import com.norroren.tvsbuddy.settings.ContactsDAL;
import com.norroren.tvsbuddy.trip.CallLogsDAL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import static com.norroren.tvsbuddy.RideFixtures.app;
import static com.norroren.tvsbuddy.RideFixtures.fixes;
import static com.norroren.tvsbuddy.RideFixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallBroadcastReceiverTest.EndedCalls.class)
public class CallBroadcastReceiverTest {

    /** Counts the calls that the app ends; the platform's own shadow does not record them. */
    @Implements(TelecomManager.class)
    public static class EndedCalls extends ShadowTelecomManager {
        /**
         * Static so the shadow and the test share one counter. setUp zeroes it because it outlives
         * each test.
         */
        static int count;

        @Implementation
        public boolean endCall() {
            count++;
            // Returning true reports the call as ended.
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        RideFixtures.reset();
        EndedCalls.count = 0;
        // Cleared so that a null read later means this test sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        ContactsDAL.insertImportantContact(app(), "+919800000002", "Asha");
    }

    @After
    public void tearDown() {
        RideFixtures.stopService();
    }

    /**
     * Sends the phone-state broadcast for a ringing call, with the caller under incoming_number.
     * It then idles the main looper so the receiver has run before the asserts.
     */
    private static void ring(String number) {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra("incoming_number", number);
        app().sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void duringARideOtherCallersAreEndedAndAnsweredWhileImportantOnesRing() throws Exception {
        // Calls are off and the SMS alert is on, with the reply text the receiver sends to ended
        // callers.
        prefs("flagFile").edit().putBoolean("INCOMING_CALL_CLICK_STATE", false).putBoolean("SMS_ALERT", true).commit();
        prefs("smsfile").edit().putString("SMSTEXT", "Riding now, will call back").commit();
        RideFixtures.openDashboard();
        fixes(3, 5);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), CallBroadcastReceiver.class)));
        // Engaging also switches the ringer to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE,
                ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        ring("9800000003");
        assertEquals(1, EndedCalls.count);
        SmsManager sms = SmsManager.getDefault();
        assertEquals("9800000003", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Riding now, will call back", shadowOf(sms).getLastSentTextMessageParams().getText());

        // The contact is stored as +919800000002 and this call arrives without the plus, yet it
        // counts as important. It is not ended, and the toast joins the label and number with no
        // space.
        ring("919800000002");
        assertEquals(1, EndedCalls.count);
        assertEquals("Important contact919800000002", ShadowToast.getTextOfLatestToast());
        // Both calls are logged, whether ended or not.
        assertEquals(2, CallLogsDAL.getCallLog(app()).size());
    }

    @Test
    public void afterARestartImportantContactsAreReadAgainAndNoSmsGoesOutWhenItIsOff() {
        // The receiver is enabled by hand with no ride running. It must read the important
        // contacts itself, and since SMS_ALERT is not set it sends nothing.
        app().getPackageManager().setComponentEnabledSetting(new ComponentName(app(), CallBroadcastReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        ring("+919800000002");
        assertEquals(0, EndedCalls.count);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(1, CallLogsDAL.getCallLog(app()).size());
    }
}
