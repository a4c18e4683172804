/*
 * launcherActivity reads src/main/AndroidManifest.xml for the activity carrying the LAUNCHER
 * category. start builds that activity and then each one it starts, and save renders every window
 * into a PNG. ReplacementServers are started before the first screen. The walk ends after
 * MAX_SCREENS activities, when nothing new was started, or when the next intent names no
 * component.
 */
package com.norroren.tvsbuddy.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norroren.tvsbuddy.stubs.ReplacementServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: under Robolectric, opens the launcher activity of the manifest as a freshly installed
 * app would, follows each activity that it starts in turn, and writes a picture of every screen to
 * target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Caps the walk, so two activities that start each other cannot keep it running.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        ReplacementServers.start();
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName(
                RuntimeEnvironment.getApplication(), launcherActivity());
        for (int i = 1; next != null && i <= MAX_SCREENS; i++) {
            // A class that cannot be loaded, or is not an Activity, throws here and fails the run.
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The step is zero-padded, e.g. step 3 on MainActivity gives 03-MainActivity.png, so
            // the files sort in walk order.
            File picture = new File(screens, String.format("%02d-%s.png", i, type.getSimpleName()));
            save(activity, picture);
            System.out.println("screen " + i + ": " + type.getName() + " -> " + picture.getPath());
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // Starts made through the application context are recorded on the application's
                // shadow, not the activity's, so both are checked.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // An intent with no component, such as an implicit one for another app, cannot be
            // built here, so the walk prints it and stops.
            if (next != null && next.getComponent() == null) {
                System.out.println("then outside the app: " + next);
                next = null;
            }
        }
    }

    /** The activity that the manifest names for MAIN / LAUNCHER. */
    static String launcherActivity() throws Exception {
        // The path is relative to the working directory, so the run must start from the module
        // root.
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(
                        ((Element) categories.item(j)).getAttribute("android:name"))) {
                    String name = activity.getAttribute("android:name");
                    // A leading dot means the name is relative to the package, e.g.
                    // ".SplashActivity" becomes com.norroren.tvsbuddy.SplashActivity.
                    return name.startsWith(".") ? "com.norroren.tvsbuddy" + name : name;
                }
            }
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    /** Draws the activity's window into a PNG file. */
    public static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out falls back to 720 by 1280 pixels, which is 360 by 640 dp at
        // the xhdpi scale of 2 configured above.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
