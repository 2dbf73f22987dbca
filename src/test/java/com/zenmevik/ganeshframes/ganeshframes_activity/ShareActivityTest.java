/*
 * Runs ShareActivity under Robolectric on a freshly written PNG. The helper marks packages as
 * installed, saves the image, and starts the activity with the file path and a frame type. The
 * test then checks the preview's size, which share targets are shown, and the intents that the
 * send, home and rate buttons start.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.zenmevik.ganeshframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Each name is registered with the shadow package manager before launch, so the activity's
     * install checks see it. Packages from an earlier call in the same test stay registered,
     * because the application is shared within one test.
     */
    private ShareActivity share(String type, String... installed) throws Exception {
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // The image is saved under GanapatiFrames on external storage. The share URI is later
        // expected to end with this same relative path.
        File file = new File(Environment.getExternalStorageDirectory(), "GanapatiFrames/saved.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 30 by 50 bitmap is narrower than it is tall. Its width of 30 is read back from the
        // ImageView below, which shows the activity decoded this very file.
        Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("filePath", file.getAbsolutePath()).putExtra("type", type);
        // setup() runs create, start and resume, so views are inflated and their click listeners
        // set before the activity is returned.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheImageAndSendsItToInstalledTargetsOnly() throws Exception {
        ShareActivity activity = share("potrait", "com.whatsapp");
        ImageView image = (ImageView) activity.findViewById(R.id.fab);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        float density = activity.getResources().getDisplayMetrics().density;
        // The portrait preview is sized in dp, 150 by 250 times the screen density. For example,
        // density 2.0 gives 300 by 500 pixels.
        assertEquals((int) (150 * density), image.getLayoutParams().width);
        assertEquals((int) (250 * density), image.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.whatsapp).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.whatsappTxt).getVisibility());
        // Targets whose packages were not registered are hidden, both the icon and the label.
        assertEquals(View.GONE, activity.findViewById(R.id.facebook).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitterTxt).getVisibility());

        // Tapping the label alone is enough to start the send intent aimed at the registered
        // package.
        activity.findViewById(R.id.whatsappTxt).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the app's FileProvider authority, not as a
        // plain file path.
        assertEquals("com.zenmevik.ganeshframes.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("GanapatiFrames/saved.png"));
        // The shared text carries the app's store link string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_playstore_link)));

        // In one test: FileProvider keeps the storage root of the first call for the process.
        activity = share("landscape");
        image = (ImageView) activity.findViewById(R.id.fab);
        // In landscape the preview is wider than it is tall, the reverse of the portrait case.
        assertTrue(image.getLayoutParams().width > image.getLayoutParams().height);

        // No package behind this target was registered, so the tap only shows a toast and starts
        // nothing.
        activity.findViewById(R.id.instagram).performClick();
        assertEquals("Installed application first", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // Home goes back to StartActivity with CLEAR_TOP set, so the activities above it are
        // dropped from the stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        activity.findViewById(R.id.rateUs).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens a market-scheme URI with ACTION_VIEW.
        assertEquals("market", rate.getData().getScheme());
    }
}
