package com.norroren.tvsbuddy.features;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.TestState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Properties;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens for the tests: a finished onboarding, the dashboard's drawer, clicks. */
public final class Screens {

    private Screens() {
    }

    /** A finished onboarding with every permission the app asks for granted. */
    public static void finishedOnboarding() throws Exception {
        TestState.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        app.getSharedPreferences("TVSBuddy_User_Data", Context.MODE_PRIVATE).edit()
                .putString("ONBOARDING_COMPLETED", "COMPLETE").commit();
    }

    /** Starts the dashboard and picks the drawer item; returns the screen that it opens. */
    public static Activity fromDrawer(int navItemId) throws Exception {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        dashboard.onNavigationItemSelected(new RoboMenuItem(navItemId));
        return open(started(dashboard));
    }

    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        frame(activity);
        return activity;
    }

    public static Intent started(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    /** Draws the window a few times, as frames would: pager scrolls and re-layouts complete. */
    public static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown view whose text is exactly this (any case). */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
                view.performClick();
                frame(activity);
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view on the card that the pager shows now. */
    public static String onCard(Activity slider, int id) {
        ViewPager pager = (ViewPager) slider.findViewById(R.id.intro_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(id)).getText().toString();
            }
        }
        throw new AssertionError("no card in view");
    }

    /** The value of a key in an assets properties file. */
    public static String asset(String file, String key) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/" + file)) {
            properties.load(in);
        }
        return properties.getProperty(key);
    }
}
