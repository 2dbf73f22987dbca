/*
 * Drives the photo path under Robolectric, from a placeholder tap in FrameScreen through
 * GalleryActivity's picker and CropImage back into the frame. It also tests CropImage alone: free
 * and fixed aspects, drags, EXIF rotation, inline data, cancel and a region too small to cut.
 * Helpers write pictures whose pixels encode their own coordinates, wait on the paused main looper
 * for background jobs, and press save to decode the written PNG. Because red equals x and green
 * equals y, any cut pixel tells where in the source it came from.
 */
package com.zenmevik.ganeshframes.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenmevik.ganeshframes.PortraitFrame;
import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.ganeshframes_activity.FrameScreen;
import com.zenmevik.ganeshframes.ganeshframes_activity.GalleryActivity;
import com.zenmevik.ganeshframes.models.Sticker;
import com.zenmevik.ganeshframes.path.StickerPath;
import com.zenmevik.ganeshframes.path.StickerViewPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropTest {

    /** A 250x150 picture whose pixel (x, y) is rgb(x, y, 128), written as PNG or JPEG. */
    static File picture(String name, int height) throws Exception {
        // A width of 250 stays under 256, so x fits in the red channel; the heights passed here
        // are at most 150.
        Bitmap b = Bitmap.createBitmap(250, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 250; x++)
            for (int y = 0; y < height; y++)
                b.setPixel(x, y, Color.rgb(x, y, 128));
        File f = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(f);
        // JPEG is lossy, so tests on .jpg pictures compare colours with a tolerance.
        b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return f;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 1000 times, 10 ms apart (about 10 seconds), idling the main looper between
        // polls so posted results are handled; the final assertTrue fails the test on timeout.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static CropImage crop(Intent intent) throws Exception {
        // setup() runs the full start sequence; loading then continues until the wait below sees
        // it done.
        final CropImage a = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // The window is placed and the progress dialog gone with the job.
        waitFor(() -> a.cropWindow != null && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    static Intent cropIntent(File f, int aspectX, int aspectY) {
        return new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", f.getPath()).putExtra("aspectX", aspectX).putExtra("aspectY", aspectY);
    }

    static Bitmap save(final CropImage a) throws Exception {
        a.findViewById(R.id.save).performClick();
        // The result is read only once the activity is finishing, after save has done its work.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getStringExtra("imagefilepath");
        // The cut goes under external storage and is decoded with options, so its mime type shows
        // it is PNG even when the source was JPEG.
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getPath()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap cut = BitmapFactory.decodeFile(path, options);
        assertEquals("image/png", options.outMimeType);
        return cut;
    }

    static void assertColor(int x, int y, int color, int tolerance) {
        // Only red against x and green against y are compared; blue is 128 everywhere in the
        // source.
        assertEquals(x, Color.red(color), tolerance);
        assertEquals(y, Color.green(color), tolerance);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; dispatchTouchEvent handles
        // the event before returning.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Drags from the image point at fractions (fx, fy) of the crop by (dx, dy) view pixels. */
    static void drag(CropImage a, float fx, float fy, float dx, float dy) {
        View v = a.findViewById(R.id.image);
        android.graphics.Rect r = a.cropWindow.getRect();
        // The crop rectangle is in image pixels; the image matrix maps the chosen point into view
        // coordinates, where touches land. (1, 0.5) is the middle of the right edge, which resizes
        // the window; (0.5, 0.5) is inside it, which moves the window.
        float[] p = {r.left + fx * r.width(), r.top + fy * r.height()};
        ((CropImageView) v).getImageMatrix().mapPoints(p);
        touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // A single move event carries the whole (dx, dy).
        touch(v, MotionEvent.ACTION_MOVE, p[0] + dx, p[1] + dy);
        touch(v, MotionEvent.ACTION_UP, p[0] + dx, p[1] + dy);
    }

    @Test
    public void addIconPhotoIsCroppedIntoItsPlaceholder() throws Exception {
        FrameScreen frame = PortraitFrame.open();
        final StickerViewPath view = frame.findViewById(R.id.sticker_view);
        // The add icon sits at the view's centre, so this tap must start the gallery.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);

        IntentForResult toGallery = shadowOf(frame).getNextStartedActivityForResult();
        // FrameScreen asks for the photo with request code 101.
        assertEquals(101, toGallery.requestCode);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery.intent).setup().get();
        IntentForResult toPicker = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toPicker.intent.getAction());
        // The picker's answer is a file Uri to a 250x150 PNG.
        shadowOf(gallery).receiveResult(toPicker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("chain.png", 150))));

        IntentForResult toCrop = shadowOf(gallery).getNextStartedActivityForResult();
        CropImage cropper = crop(toCrop.intent);
        Bitmap cut = save(cropper);
        // Free aspect: the default is a centred square of 4/5 of the shorter side.
        assertEquals(120, cut.getWidth());
        assertEquals(120, cut.getHeight());
        // 4/5 of 150 is 120; centring gives left (250 − 120) / 2 = 65 and top (150 − 120) / 2 =
        // 15, so the first pixel is rgb(65, 15).
        assertColor(65, 15, cut.getPixel(0, 0), 0);
        // The cropper's result goes back to the gallery, which must pass it on and finish.
        shadowOf(gallery).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // The gallery's result reaches FrameScreen as the reply to request 101.
        shadowOf(frame).receiveResult(toGallery.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        // Placed once the "Loading picture in frame" dialog is gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The placeholder now holds a StickerPath in place of the add icon.
        assertTrue(view.getImages().get(0) instanceof StickerPath);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The crop's centre fills the placeholder's centre, where the add icon was, and its top
        // row (y 15 of the picture) the placeholder's top (y 60 of 900 in the frame).
        assertColor(125, 75, shown.getPixel(view.getWidth() / 2, view.getHeight() / 2), 3);
        // Row 60 of 900 scaled to the view height, rounded up so the sample lies inside the
        // placeholder.
        int top = (int) Math.ceil(60f * view.getHeight() / 900);
        assertColor(125, 15, shown.getPixel(view.getWidth() / 2, top), 3);
    }

    @Test
    public void pickerOrCropperCancelCancels() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Cancelling the picker finishes the gallery with RESULT_CANCELED.
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());

        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("c.png", 150))));
        CropImage cropper = crop(shadowOf(gallery).getNextStartedActivityForResult().intent);
        cropper.findViewById(R.id.cancel).performClick();
        // Cancel finishes the cropper at once, with no wait.
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        // A cancel from the cropper, handed to the gallery, comes out of it unchanged.
        shadowOf(gallery).receiveResult(cropper.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    @Test
    public void progressDialogGoesWithTheActivity() throws Exception {
        ActivityController<CropImage> c = Robolectric.buildActivity(CropImage.class,
                cropIntent(picture("p.png", 150), 0, 0)).create();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the activity must close its dialog.
        c.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fixedAspectDefaultCropIsCentred() throws Exception {
        // 4/5 of 150 wide, 16:9 high, centred: (65, 41) 120x67.
        Bitmap cut = save(crop(cropIntent(picture("a.png", 150), 16, 9)));
        // 120 × 9 / 16 = 67.5 comes out as 67, and (150 − 67) / 2 = 41.5 as 41.
        assertEquals(120, cut.getWidth());
        assertEquals(67, cut.getHeight());
        assertColor(65, 41, cut.getPixel(0, 0), 0);
    }

    @Test
    public void movedAndResizedWindowCropsItsRegion() throws Exception {
        CropImage a = crop(cropIntent(picture("m.png", 150), 16, 9));
        // Dragging the inside by (−1000, −1000) pushes the window until it stops at the image's
        // top-left corner, keeping its 120x67 size.
        drag(a, 0.5f, 0.5f, -1000, -1000);
        assertEquals(new android.graphics.Rect(0, 0, 120, 67), a.cropWindow.getRect());
        // The right edge pulled out as far as it goes: full width, the height keeps 120:67.
        drag(a, 1, 0.5f, 1000, 0);
        Bitmap cut = save(a);
        // 250 × 67 / 120 = 139.6 comes out as 140, which fits the 150 rows, so the image width is
        // what stops the pull.
        assertEquals(250, cut.getWidth());
        assertEquals(140, cut.getHeight());
        assertColor(0, 0, cut.getPixel(0, 0), 0);
    }

    @Test
    public void exifTurnedPictureIsCroppedAsShown() throws Exception {
        File f = picture("r.jpg", 150);
        ExifInterface exif = new ExifInterface(f.getPath());
        // Only the EXIF tag changes; the pixels stay as written.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        CropImage a = crop(cropIntent(f, 0, 0));
        // Moves the window to the top-left of the picture as shown.
        drag(a, 0.5f, 0.5f, -1000, -1000);
        // Shown turned clockwise, 150x250: its top-left is the file's bottom-left pixel (0, 149),
        // and so is the cut's.
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(250, shown.getHeight());
        assertColor(0, 149, shown.getPixel(0, 0), 4);
        Bitmap cut = save(a);
        // 4/5 of the shown shorter side, 150, is 120; a tolerance of 4 covers JPEG loss.
        assertEquals(120, cut.getWidth());
        assertColor(0, 149, cut.getPixel(0, 0), 4);
    }

    @Test
    public void returnDataGivesTheBitmapInline() throws Exception {
        // return-data asks for the bitmap inside the result rather than a file path.
        CropImage a = crop(cropIntent(picture("d.png", 150), 16, 9).putExtra("return-data", true));
        a.findViewById(R.id.save).performClick();
        // No wait is needed: on this path the result is set and the activity finishes within the
        // click.
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("inline-data", result.getAction());
        Bitmap data = result.getParcelableExtra("data");
        // The inline bitmap has the default fixed-aspect size, 120x67.
        assertEquals(120, data.getWidth());
        assertEquals(67, data.getHeight());
    }

    @Test
    public void regionOutsideTheFileIsTooSmall() throws Exception {
        File f = picture("s.png", 150);
        CropImage a = crop(cropIntent(f, 16, 9));
        // The file is replaced by a 10 px high one, so the crop at y 41 maps to no pixels of it.
        picture("s.png", 10);
        a.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is a toast, and the activity stays open for another try.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Too small area"));
        assertFalse(a.isFinishing());
    }
}
