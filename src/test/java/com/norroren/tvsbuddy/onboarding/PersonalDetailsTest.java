/*
 * Exercises the sign-up form shown inside ProfileInfo. Valid input must lead to vehicle
 * registration and save the name; invalid input must start nothing; edits must survive a stop and
 * restart; and a picked gallery photo must be stored as a round profile picture. Each test starts
 * from showTheForm, which resets shared state, builds the activity and switches it to the form.
 * fill then types the text fields and sets the birth date through the real date picker fragment.
 * getNextStartedActivity removes the intent it returns, so each check sees only starts made since
 * the previous read.
 */
package com.norroren.tvsbuddy.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.norroren.tvsbuddy.ImageUploadFragment;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;
import com.norroren.tvsbuddy.bookservice.DatePickerFragment;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.profileLogin.VehicleReg;
import com.norroren.tvsbuddy.stubs.ReplacementServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalDetailsTest {

    private ActivityController<ProfileInfo> controller;
    private ProfileInfo profileInfo;

    @Before
    public void showTheForm() {
        TestState.reset();
        controller = Robolectric.buildActivity(ProfileInfo.class).setup();
        profileInfo = controller.get();
        // signUp(null) switches to the form, and idling the main looper commits that fragment
        // transaction so its views exist for findViewById.
        profileInfo.signUp(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signUpWithGoodInputReachesVehicleReg() throws Exception {
        ReplacementServers.start();
        fill("Meera Iyer", "9812345678", "meera.iyer@example.com", "Mysuru", 1990);
        profileInfo.findViewById(R.id.profileInfoDone).performClick();
        // Polls up to 200 times. Each round runs 50 ms of looper time for posted callbacks and
        // sleeps 50 ms in real time so work off the main thread can progress, about 10 s real at
        // most. peek leaves the intent queued for the read below.
        for (int i = 0; i < 200 && shadowOf(profileInfo).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Intent next = shadowOf(profileInfo).getNextStartedActivity();
        assertEquals(VehicleReg.class.getName(), next.getComponent().getClassName());
        assertEquals("Meera Iyer", SharedPreferenceHelper.getString(
                SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", profileInfo), "USER_NAME"));
    }

    @Test
    public void doneRefusesAMinorA9DigitPhoneABadEmailAndAnEmptyPlace() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Each row breaks one rule against otherwise valid data. The first has a birth year of
        // this year minus 17, and with the 1 January date that fill sets, that is age 17 all year.
        // The others are a 9-digit phone, an email with no top-level part, and an empty place of
        // birth.
        String[][] cases = {
                {"9876543210", "ravi@example.com", "Mysuru", String.valueOf(thisYear - 17)},
                {"987654321", "ravi@example.com", "Mysuru", "1990"},
                {"9876543210", "ravi@example", "Mysuru", "1990"},
                {"9876543210", "ravi@example.com", "", "1990"},
        };
        for (String[] input : cases) {
            fill("Ravi Kumar", input[0], input[1], input[2], Integer.parseInt(input[3]));
            profileInfo.findViewById(R.id.profileInfoDone).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The message joins the row's values so a failure names its case. fill overwrites
            // every field, so one row's values do not carry into the next.
            assertNull(input[0] + " " + input[1] + " " + input[2] + " " + input[3],
                    shadowOf(profileInfo).getNextStartedActivity());
        }
        fill("Ravi Kumar", "9876543210", "ravi@example.com", "Mysuru", 1990);
        ((EditText) profileInfo.findViewById(R.id.heightEnter)).setText(".");
        profileInfo.findViewById(R.id.profileInfoDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(profileInfo).getNextStartedActivity());
    }

    @Test
    public void editsSurviveLeavingAndComingBackWithASavedProfile() {
        // Saving a name and reopening the form checks that the form is pre-filled from
        // TVSBuddy_User_Data.
        SharedPreferenceHelper.putString(SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", profileInfo),
                "USER_NAME", "Meera Iyer");
        profileInfo.signUp(null);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = (EditText) profileInfo.findViewById(R.id.nameEdit);
        assertEquals("Meera Iyer", name.getText().toString());
        name.setText("Meera R Iyer");
        // Runs a full stop and restart cycle, then reads the same EditText again. This checks the
        // typed edit is kept rather than replaced by the saved name.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meera R Iyer", name.getText().toString());
    }

    @Test
    public void pickedPhotoBecomesTheRoundProfilePicture() throws Exception {
        // Opens the upload chooser; idling commits its fragment before the gallery button is
        // looked up.
        profileInfo.findViewById(R.id.upload_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        profileInfo.findViewById(R.id.imageUploadGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profileInfo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A solid red 400×300 PNG is served for a content URI through the shadow content resolver,
        // so the activity can open the pick as a media image. The byte stream can be read only
        // once.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profileInfo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();

        // A red centre pixel and a transparent corner at (0,0) show the picture was cropped round.
        // The chooser fragment is expected to be gone afterwards.
        Bitmap stored = new ImageUploader().getRoundedProfilePic(profileInfo);
        assertNotNull(stored);
        assertEquals(Color.RED, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, stored.getPixel(0, 0));
        assertNull(profileInfo.getSupportFragmentManager().findFragmentById(R.id.image_upload_layout));
    }

    private void fill(String name, String phone, String email, String place, int birthYear) {
        ((EditText) profileInfo.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) profileInfo.findViewById(R.id.phoneNumberEnter)).setText(phone);
        ((EditText) profileInfo.findViewById(R.id.emailIdEnter)).setText(email);
        ((EditText) profileInfo.findViewById(R.id.placeOfBirth)).setText(place);
        profileInfo.findViewById(R.id.icDatePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // onDateSet is called directly with month 0, which is January, and day 1. dismiss and idle
        // then close the picker before the next call to fill.
        DatePickerFragment picker = (DatePickerFragment) profileInfo.getSupportFragmentManager().findFragmentByTag("datePicker");
        picker.onDateSet(null, birthYear, 0, 1);
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
