/*
 * Exercises FrameScreen on the portrait frame that PortraitFrame opens. It covers opening with
 * help and the add icon; placing, selecting, moving and deleting stickers; overlays; saving with
 * its permission check and the three filters; and clearing. Assertions compare two renderings:
 * getOutputBitmap(), the picture as it is saved, and shown(), the full view drawing with add icons
 * and selection. Coordinates come from the 600x900 frame scaled to the view, and single pixels are
 * matched against the colour constants below to tell the parts apart.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmevik.ganeshframes.PortraitFrame;
import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.models.Sticker;
import com.zenmevik.ganeshframes.path.StickerViewPath;
import com.zenmevik.ganeshframes.utils.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameScreenTest {
    /**
     * Expected colours of the frame border, the add icon, the stickers, the overlay and the
     * returned photo; returnPhoto paints PHOTO itself.
     */
    private static final int FRAME = 0xFFE65100, ADD = 0xFF00C853, STICKER = 0xFFFFD600,
            OVERLAY = 0xFFFFAB00, PHOTO = 0xFF2962FF;
    private FrameScreen activity;
    private StickerViewPath view;
    /**
     * The placeholder centre (300, 450) in view pixels.
     */
    private int cx, cy;

    @Before
    public void setUp() {
        // AsyncTasks run their background part at once; their results wait for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front so save writes its file; one test denies it for a while.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open() {
        activity = PortraitFrame.open();
        view = activity.findViewById(R.id.sticker_view);
        // Integer scaling: a view 1080 wide gives cx 540.
        cx = view.getWidth() * 300 / 600;
        cy = view.getHeight() * 450 / 900;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void nav(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(id);
        idle();
    }

    private void pick(int position) {
        ((ViewGroup) activity.findViewById(R.id.layoutStickers)).getChildAt(position).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** The view as the user sees it, add icons and selection included. */
    private int shown(int x, int y) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /** Taps the add icon and returns a photo from the gallery, as GalleryActivity would. */
    private void placePhoto() throws Exception {
        returnPhoto();
        idle();
    }

    private void returnPhoto() throws Exception {
        // Does not idle at the end, so a caller can check the screen before the result is handled.
        tap(cx, cy);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // An opaque 200x300 PNG in the cache directory, returned under the extra key FrameScreen
        // reads.
        File file = new File(activity.getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("imagefilepath", file.getPath()));
    }

    /** Saves through the done item and returns the written PNG, checking the share intent. */
    private Bitmap save() {
        nav(R.id.action_done);
        // Done starts ShareActivity with the type and the written file's path.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("potrait", share.getStringExtra("type"));
        File file = new File(share.getStringExtra("filePath"));
        // Saved pictures go to GanapatiFrames under external storage, with an upper-case .PNG
        // name.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GanapatiFrames"),
                file.getParentFile());
        assertTrue(file.getName().endsWith(".PNG"));
        // The last broadcast asks the media scanner to index that file.
        List<Intent> scans = shadowOf(activity).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(scans.size() - 1).getAction());
        assertEquals(Uri.fromFile(file), scans.get(scans.size() - 1).getData());
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void opensWithHelpAndTheFrameFilledAndAnAddIconOnThePlaceholder() {
        open();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(activity.getString(R.string.help_screen),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());

        // The 600x900 frame is stretched to the view: its border at every edge, its window clear.
        assertNotEquals(600, view.getWidth());
        Bitmap out = view.getOutputBitmap();
        assertEquals(FRAME, out.getPixel(2, 2));
        assertEquals(FRAME, out.getPixel(view.getWidth() - 3, view.getHeight() - 3));
        // Alpha 0 at the centre: the frame's window is see-through until a photo fills it.
        assertEquals(0, Color.alpha(out.getPixel(cx, cy)));
        // The add icon sits on the mapped centre (300, 450) and is no part of the picture.
        assertEquals(ADD, shown(cx, cy));

        // (5, 5) is on the border, outside the placeholder, so nothing starts.
        tap(5, 5);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        tap(cx, cy);
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stickerIsPlacedSelectedMovedAndRemoved() {
        open();
        nav(R.id.stickers);
        ViewGroup panel = activity.findViewById(R.id.layoutStickers);
        assertTrue(panel.isShown());
        // ic_remove plus three stickers, as PickerType.STICKER lists them.
        assertEquals(4, panel.getChildCount());
        pick(1);
        // Picking closes the panel and brings back the button row.
        assertFalse(panel.isShown());
        assertTrue(activity.findViewById(R.id.btnAddFilter).isShown());
        // Placed at the centre (under the add icon, so it is touched beside the icon).
        assertEquals(STICKER, view.getOutputBitmap().getPixel(cx, cy));
        StickerItem sticker = (StickerItem) view.getImages().get(0);

        // 70 below the centre is inside the sticker but off the add icon.
        float y = cy + 70;
        touch(MotionEvent.ACTION_DOWN, cx, y);
        // A single move of (60, 20) drags the sticker by that much and leaves it selected.
        touch(MotionEvent.ACTION_MOVE, cx + 60, y + 20);
        touch(MotionEvent.ACTION_UP, cx + 60, y + 20);
        idle();
        assertTrue(sticker.isSelected());
        Bitmap out = view.getOutputBitmap();
        assertEquals(STICKER, out.getPixel(cx + 60, cy + 20));
        // Its left edge went from cx − 48 to cx + 12, so cx − 40 is empty now.
        assertEquals(0, Color.alpha(out.getPixel(cx - 40, cy)));
        // Selected: its border (primary colour) is shown but not saved; a tap elsewhere clears it.
        int left = cx + 60 - 48, top = cy + 20 - 96;
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), shown(left + 20, top));
        tap(5, view.getHeight() / 3);
        assertFalse(sticker.isSelected());

        // The delete icon (top-left corner) removes it once selected.
        tap(left + 80, top + 100);
        // (left, top) is the top-left corner, where the delete icon is centred.
        tap(left, top);
        assertFalse(view.hasImages());

        // A long press offers Delete.
        nav(R.id.stickers);
        pick(2);
        touch(MotionEvent.ACTION_DOWN, cx, cy + 50);
        // Holding for a second passes the long-press timeout before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, cx, cy + 50);
        // Item 0 is Delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertFalse(view.hasImages());
    }

    @Test
    public void overlayIsDrawnOverThePictureAndRemoved() {
        open();
        nav(R.id.overlay);
        // ic_remove plus the two portrait overlays.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.layoutStickers)).getChildCount());
        pick(1);
        // overlay_potrait_1 is a band over the bottom 120 of 900 rows.
        int x = view.getWidth() / 2, y = view.getHeight() - 3;
        assertEquals(OVERLAY, view.getOutputBitmap().getPixel(x, y));
        nav(R.id.overlay);
        // Position 0, ic_remove, takes the overlay off, and the frame border shows again.
        pick(0);
        assertEquals(FRAME, view.getOutputBitmap().getPixel(x, y));
    }

    @Test
    public void saveRefusesAnEmptyFrameAndFiltersChangeTheSavedPixels() throws Exception {
        open();
        nav(R.id.action_done);
        // With no photo placed, done only shows a toast.
        assertEquals("Please select an image for frame", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Without storage access, done asks for it and saves nothing.
        placePhoto();
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        nav(R.id.action_done);
        // With storage denied, done turns into a permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int[] frame = new int[3], photo = new int[3];
        // A fresh screen for each filter position: 0 original, 1 quick, 2 slow.
        for (int mode = 0; mode < 3; mode++) {
            open();
            placePhoto();
            activity.findViewById(R.id.btnAddFilter).performClick();
            pick(mode);
            Bitmap saved = save();
            // The saved file has the view's size, not the frame's 600x900.
            assertEquals(view.getWidth(), saved.getWidth());
            frame[mode] = saved.getPixel(2, 2);
            photo[mode] = saved.getPixel(cx, cy);
        }
        assertEquals(FRAME, frame[0]);
        assertEquals(PHOTO, photo[0]);
        // Quick: grey; slow: sepia, red over green over blue.
        for (int c : new int[]{frame[1], photo[1]}) {
            assertEquals(Color.red(c), Color.green(c));
            assertEquals(Color.green(c), Color.blue(c));
        }
        for (int c : new int[]{frame[2], photo[2]}) {
            // Sepia's red coefficients exceed its green ones, which exceed its blue ones.
            assertTrue(Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c));
        }
        // The filter covers the whole picture, frame border included, not just the photo.
        assertNotEquals(frame[0], frame[2]);

        // After a filter the button row is back, and entry 0 puts the unfiltered picture back.
        open();
        placePhoto();
        activity.findViewById(R.id.btnAddFilter).performClick();
        pick(2);
        assertTrue(activity.findViewById(R.id.btnAddFilter).isShown());
        activity.findViewById(R.id.btnAddFilter).performClick();
        // Entry 0 brings back the exact unfiltered pixels after the slow filter.
        pick(0);
        assertEquals(FRAME, view.getOutputBitmap().getPixel(2, 2));
        assertEquals(PHOTO, view.getOutputBitmap().getPixel(cx, cy));
    }

    @Test
    public void clearRemovesPhotosAndStickersAndBringsTheAddIconsBack() throws Exception {
        // Background parts now run on a real thread, so the photo is read off the main thread.
        PortraitFrame.tasksOnWorkerThread();
        open();
        returnPhoto();
        // The photo is read on the worker thread; the view changes only back on the UI thread.
        assertFalse(view.hasImages());
        idle();
        // The loading dialog closes with the result.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PHOTO, shown(cx, cy));
        // The opaque photo stays opaque up to the placeholder's edges.
        Bitmap out = view.getOutputBitmap();
        // Inset by one pixel from the scaled placeholder edges, where the mapping's rounding
        // falls.
        for (int x = view.getWidth() * 60 / 600 + 1; x < view.getWidth() * 540 / 600 - 1; x++) {
            for (int y = view.getHeight() * 60 / 900 + 1; y < view.getHeight() * 840 / 900 - 1; y++) {
                assertEquals(255, Color.alpha(out.getPixel(x, y)));
            }
        }
        nav(R.id.stickers);
        // sticker_3 joins the photo, making two images.
        pick(3);
        assertEquals(2, view.getImages().size());

        nav(R.id.clearImage);
        // Clear takes the photo and the sticker alike.
        assertFalse(view.hasImages());
        assertEquals(ADD, shown(cx, cy));
        // The saved picture is see-through at the centre again.
        assertEquals(0, Color.alpha(view.getOutputBitmap().getPixel(cx, cy)));
        // The add icon opens the gallery again after clearing.
        tap(cx, cy);
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
