/*
 * Exercises StartActivity and SelectFrame under Robolectric: the intro reveal, the
 * storage-permission gate, the offline check, and the frame categories that each type button
 * passes on to SelectFrame. Helpers launch the activity, grant storage through the shadow
 * application, and tap a type button. After the tap they idle the main looper so the posted load
 * answer can start the next activity. A test must grant storage before tapping if it wants the
 * load to go ahead; otherwise the tap starts a permission request instead, as the
 * denied-permission test shows.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.models.Category;
import com.zenmevik.ganeshframes.models.FrameItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The activity is built with no intent; setup() drives it from create through resume.
     */
    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private void grantStorage() {
        // Write and read are granted together. Without them, a type tap starts the system
        // permission request rather than SelectFrame.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps a frame type and returns the SelectFrame intent that the database answer opens. */
    private Intent chooseType(StartActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The started intent only exists after this idle. If nothing was started, for example when
        // offline, the helper returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void introRevealsTheScreenAndHidesTheBanner() {
        StartActivity activity = start();
        // The intro's reveal runs as delayed main-looper messages. Idling three seconds of looper
        // time lets them fire before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landscapeFrames).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // Once the intro ends, the banner view is removed from the layout.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void frameTypeLoadsItsCategoriesIntoSelectFrame() {
        grantStorage();
        StartActivity activity = start();

        // Portrait yields exactly one category, named potrait. Its second frame keeps the centre
        // and path strings exactly as stored, for example a centre of "300 660".
        Intent portrait = chooseType(activity, R.id.potraitFrames);
        assertEquals(SelectFrame.class.getName(), portrait.getComponent().getClassName());
        ArrayList<Category> categories = (ArrayList<Category>) portrait.getSerializableExtra("categoryList");
        assertEquals(1, categories.size());
        assertEquals("potrait", categories.get(0).name);
        FrameItem second = categories.get(0).frames.get(1);
        assertEquals("frame_potrait_2", second.bgPath);
        assertEquals("preview_potrait_2", second.bgPreview);
        assertEquals(2, second.stickers.size());
        assertEquals("300 660", second.stickers.get(1).center);
        assertEquals("{60 480}, {540 480}, {540 840}, {60 840}", second.stickers.get(1).path);
        // The column count travels with the intent: 2 for portrait here and 1 for landscape below.
        assertEquals(2, portrait.getIntExtra("gridValue", 0));
        assertEquals("potrait", portrait.getStringExtra("type"));

        // The same activity instance can be tapped again; each tap starts its own SelectFrame
        // intent.
        Intent landscape = chooseType(activity, R.id.landscapeFrames);
        categories = (ArrayList<Category>) landscape.getSerializableExtra("categoryList");
        assertEquals(1, categories.size());
        assertEquals("landscape", categories.get(0).name);
        assertEquals(1, landscape.getIntExtra("gridValue", 0));
        assertEquals("landscape", landscape.getStringExtra("type"));
    }

    @Test
    public void deniedPermissionOffersSettingsAndGrantResumesLoading() {
        StartActivity activity = start();
        // With no grant, the tap starts the system permission request, and its request code must
        // match the activity's permissionRequestCode field.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, chooseType(activity, R.id.potraitFrames).getAction());
        assertEquals(activity.permissionRequestCode, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The denial is fed straight into the callback. Once the looper idles, a snackbar is
        // showing, and its action opens the details settings for this app's package.
        activity.onRequestPermissionsResult(activity.permissionRequestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenmevik.ganeshframes", settings.getData().toString());

        // Granting and then reporting success resumes the pending portrait load without another
        // tap.
        grantStorage();
        activity.onRequestPermissionsResult(activity.permissionRequestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("potrait", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void offlineShowsTheInternetDialog() {
        grantStorage();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline. The tap then
        // starts nothing and shows an alert dialog instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        StartActivity activity = start();

        assertNull(chooseType(activity, R.id.potraitFrames));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void selectFrameShowsPreviewsAndOpensTheTappedFrame() {
        grantStorage();
        Intent intent = chooseType(start(), R.id.potraitFrames);
        // The intent produced by StartActivity is passed unchanged to build SelectFrame, so
        // SelectFrame reads the same categoryList, gridValue and type extras.
        SelectFrame select = Robolectric.buildActivity(SelectFrame.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = (GridView) select.findViewById(R.id.frameGrid);
        assertEquals(2, grid.getNumColumns());
        // There are two children, one per frame in the single portrait category, set out in the
        // two columns taken from gridValue.
        assertEquals(2, grid.getChildCount());
        // The cell's drawable comes from the resource named by the frame's bgPreview, which is
        // preview_potrait_2 for the second frame.
        assertEquals(R.drawable.preview_potrait_2,
                shadowOf(((ImageView) grid.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // Clicking position 1 opens FrameScreen with that FrameItem as the imagefilepath extra,
        // and carries the type on.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent frame = shadowOf(select).getNextStartedActivity();
        assertEquals(FrameScreen.class.getName(), frame.getComponent().getClassName());
        assertEquals("frame_potrait_2", ((FrameItem) frame.getSerializableExtra("imagefilepath")).bgPath);
        assertEquals("potrait", frame.getStringExtra("type"));
    }
}
