/*
 * Starts the app's launcher activity under Robolectric and saves a picture of its first screen.
 * The launcher activity is found through the package manager rather than named here. The test lets
 * the main looper's clock run so timed intro steps happen, then draws the window's decor view into
 * a bitmap and writes it as PNG.
 */
package com.zenmevik.ganeshframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the Android host here. This launches the manifest's launcher activity
 * on the database stand-in, lets the intro play and writes a PNG of its window to the path that
 * the system property launch.png names (default target/launch.png). Run with
 * `mvn -q -B test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The package manager resolves the launcher activity from the manifest, and its class is
        // loaded by name.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, resume and visible, so the window exists and is laid out
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The main looper is paused; idleFor advances its clock 3 seconds and runs everything
        // posted within that span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path resolves from the working directory; mkdirs creates any missing parent
        // folders.
        File png = new File(System.getProperty("launch.png", "target/launch.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Launch screen written to " + png);
    }
}
