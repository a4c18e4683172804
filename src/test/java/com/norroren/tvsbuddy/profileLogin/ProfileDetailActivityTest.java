/*
 * Tests the profile screen that edits emergency and personal details stored in the
 * TVSBuddy_User_Data preferences. setUp seeds that file with a name, vehicle, phone, email, age
 * and blood group. One test reaches the screen from the dashboard, saves emergency info, and
 * checks that the emergency services screen reads it back. Another feeds invalid values and checks
 * the stored values stay unchanged. A third picks a gallery picture and checks the dashboard shows
 * the stored round one. Save buttons are expected enabled only while an edit is unsaved.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.fallDetection.EmergencyServices;
import com.norroren.tvsbuddy.features.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.norroren.tvsbuddy.features.Screens.open;
import static com.norroren.tvsbuddy.features.Screens.started;
import static com.norroren.tvsbuddy.features.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailActivityTest {

    private SharedPreferences userData;

    @Before
    public void setUp() throws Exception {
        Screens.finishedOnboarding();
        userData = RuntimeEnvironment.getApplication()
                .getSharedPreferences("TVSBuddy_User_Data", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the seeded values are in place before any activity
        // below reads them at creation.
        userData.edit().putString("USER_NAME", "Ravi Kumar").putString("VEHICLE_NAME", "JUPITER")
                .putString("CONTACT_NUM", "9876543210").putString("EMAIL_ID", "ravi@example.com")
                .putString("AGE", "30").putString("BLOOD_GROUP", "O+ve").commit();
    }

    private Activity fromDashboard() throws Exception {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the dashboard's profile image is the route under test, and the screen it starts
        // is the one returned.
        dashboard.findViewById(R.id.imageProfile).performClick();
        return open(started(dashboard));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void emergencyInfoSavedFromTheDashboardIsShownOnTheResponderCard() throws Exception {
        Activity profile = fromDashboard();
        assertEquals("Ravi Kumar", text(profile, R.id.username));
        assertEquals("JUPITER", text(profile, R.id.bike_model_name));
        assertEquals("9876543210", text(profile, R.id.phoneNumber));
        // Nothing has been edited yet, so save must be disabled.
        assertFalse(profile.findViewById(R.id.saveEmergencyInfo).isEnabled());

        type(profile, R.id.age, "34");
        type(profile, R.id.height, "172");
        type(profile, R.id.weight, "70");
        type(profile, R.id.healthInfo, "Asthma; carries an inhaler");
        ((Spinner) profile.findViewById(R.id.bloodGroupSpinner)).setSelection(2);
        assertTrue(profile.findViewById(R.id.saveEmergencyInfo).isEnabled());
        profile.findViewById(R.id.saveEmergencyInfo).performClick();
        // A successful save disables the button again. The values are then checked in the
        // preferences file, not in the views.
        assertFalse(profile.findViewById(R.id.saveEmergencyInfo).isEnabled());
        String bloodGroup = ((Spinner) profile.findViewById(R.id.bloodGroupSpinner)).getSelectedItem().toString();
        assertEquals("34", userData.getString("AGE", null));
        assertEquals("172", userData.getString("HEIGHT", null));
        assertEquals("70", userData.getString("WEIGHT", null));

        // The responder screen is built after the save so it reads the new values at creation.
        Activity responder = Robolectric.buildActivity(EmergencyServices.class).setup().get();
        assertEquals("B+ve", bloodGroup);
        assertEquals("B+ve", text(responder, R.id.personBloodGroup));
        assertEquals("Asthma; carries an inhaler", text(responder, R.id.personSymptoms));

        // Back from the profile must return to the dashboard by starting MainActivity.
        profile.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(profile).getComponent().getClassName());
    }

    @Test
    public void anUnderageRiderAnOverlongAgeAPointForHeightANineDigitPhoneOrABadEmailIsRefused() throws Exception {
        // Built directly. Every refused save below must leave the seeded AGE of 30 and no HEIGHT,
        // with the button left enabled.
        Activity profile = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        type(profile, R.id.age, "17");
        type(profile, R.id.height, "172");
        type(profile, R.id.weight, "70");
        type(profile, R.id.healthInfo, "None");
        profile.findViewById(R.id.saveEmergencyInfo).performClick();
        assertEquals("30", userData.getString("AGE", null));
        assertNull(userData.getString("HEIGHT", null));
        assertTrue(profile.findViewById(R.id.saveEmergencyInfo).isEnabled());
        // 340000000000 is all digits but exceeds the int maximum of 2147483647, and it must be
        // refused.
        type(profile, R.id.age, "340000000000");
        profile.findViewById(R.id.saveEmergencyInfo).performClick();
        assertEquals("30", userData.getString("AGE", null));
        type(profile, R.id.age, "34");
        // With the age valid again, a height of a lone point must still be refused.
        type(profile, R.id.height, ".");
        profile.findViewById(R.id.saveEmergencyInfo).performClick();
        assertNull(userData.getString("HEIGHT", null));
        assertTrue(profile.findViewById(R.id.saveEmergencyInfo).isEnabled());

        assertFalse(profile.findViewById(R.id.savePersonalInfo).isEnabled());
        // Changing the phone enables the personal save, but a 9-digit number is then refused and
        // the seeded number kept.
        type(profile, R.id.phoneNumber, "987654321");
        assertTrue(profile.findViewById(R.id.savePersonalInfo).isEnabled());
        profile.findViewById(R.id.savePersonalInfo).performClick();
        assertEquals("9876543210", userData.getString("CONTACT_NUM", null));

        // A valid phone with an email lacking a top-level part stores the phone but not the email.
        // The button stays enabled because the email is still unsaved.
        type(profile, R.id.phoneNumber, "9123456780");
        type(profile, R.id.emailId, "ravi.k@example");
        profile.findViewById(R.id.savePersonalInfo).performClick();
        assertEquals("9123456780", userData.getString("CONTACT_NUM", null));
        assertEquals("ravi@example.com", userData.getString("EMAIL_ID", null));
        assertTrue(profile.findViewById(R.id.savePersonalInfo).isEnabled());
    }

    @Test
    public void pickedPictureIsStoredRoundAndShownOnTheDashboard() throws Exception {
        // A 400×400 green PNG written to the cache dir is picked by its file URI.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap green = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity profile = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        profile.findViewById(R.id.profile_pic_confirm).performClick();
        Screens.frame(profile);
        profile.findViewById(R.id.imageUploadGallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.frame(profile);
        // The upload chooser's gallery button must be gone once the picture is taken.
        assertNull(profile.findViewById(R.id.imageUploadGallery));

        // The dashboard shows the stored round picture (300 px) in place of its default one.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.imageProfile))
                .getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
    }
}
