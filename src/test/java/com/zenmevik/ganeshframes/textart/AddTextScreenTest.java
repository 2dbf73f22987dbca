/*
 * Tests the text-art editor AddTextScreen: typing text; setting size, font, colour, style and
 * curve on its bottom-bar pages; exporting the preview as a PNG under TextArt; and handing that
 * PNG back to FrameScreen. FrameScreen places it as a text sticker that can be reopened for
 * editing. setUp grants write permission, runs AsyncTasks inline and resets the static lastArtView
 * and shadowColor, so state left by one test cannot leak into the next. Helpers open the editor
 * directly or from FrameScreen's started intent, return its done result, tap points on the sticker
 * view, and measure drawn pixels to check curvature and clipping. Most steps end with a
 * main-looper idle, because layout, posted results and delivered activity results only settle
 * there.
 */
package com.zenmevik.ganeshframes.textart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenmevik.ganeshframes.PortraitFrame;
import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.ganeshframes_activity.FrameScreen;
import com.zenmevik.ganeshframes.models.Sticker;
import com.zenmevik.ganeshframes.path.StickerViewPath;
import com.zenmevik.ganeshframes.utils.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AddTextScreenTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Only write is granted. blankTextOrNoPermissionExportsNothing later denies it again to
        // reach the permission branch.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run at once; their onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                // doInBackground runs on the calling thread, so it completes inside the click that
                // starts the task.
                r.run();
            }
        });
        // These static fields outlive a single activity. A null lastArtView means no earlier art
        // is stored, which the blank-text test relies on.
        AddTextScreen.lastArtView = null;
        AddTextScreen.shadowColor = Color.GREEN;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the editor with a white background colour, black text colour and the potrait type.
     * Because no FrameScreen is involved, its result goes nowhere.
     */
    static AddTextScreen open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTextScreen.class)
                .putExtra(TextArtKeys.previewBgImageColorKey, Color.WHITE)
                .putExtra(TextArtKeys.previewTextColorKey, Color.BLACK)
                .putExtra("type", "potrait");
        AddTextScreen a = Robolectric.buildActivity(AddTextScreen.class, intent).setup().get();
        idle();
        return a;
    }


    /** Opens the AddTextScreen that f started, checking its request code. */
    static AddTextScreen started(FrameScreen f, int request) {
        // Takes FrameScreen's pending for-result start. Below, request code 1 is used for new text
        // and 102 for editing an existing sticker.
        ShadowActivity.IntentForResult i = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(request, i.requestCode);
        assertEquals("potrait", i.intent.getStringExtra("type"));
        AddTextScreen a = Robolectric.buildActivity(AddTextScreen.class, i.intent).setup().get();
        idle();
        return a;
    }

    /** Taps done in a and hands its result back to f. */
    static String finish(FrameScreen f, AddTextScreen a) {
        Intent result = done(a);
        // The result is matched to FrameScreen's recorded request through the editor's intent, so
        // the sticker is added or replaced before the PNG path is returned.
        shadowOf(f).receiveResult(a.getIntent(), Activity.RESULT_OK, result);
        idle();
        return result.getStringExtra("textimgurl");
    }

    /** Taps the sticker view at the first point (scanning rows) that holds. */
    static void tapWhere(StickerViewPath v, java.util.function.BiPredicate<Float, Float> hit) {
        // The scan steps every second pixel, row by row, so the first hit is the topmost, then
        // leftmost, point on a 2-pixel grid. A region thinner than that step can be missed, which
        // makes the test fail.
        for (float y = 0; y < v.getHeight(); y += 2)
            for (float x = 0; x < v.getWidth(); x += 2)
                if (hit.test(x, y)) {
                    // Down and up at the same time and place make a tap with no movement.
                    long t = SystemClock.uptimeMillis();
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
                    idle();
                    return;
                }
        fail("no such point");
    }

    /** Taps a bottom bar item and lays out the page it shows. */
    static void nav(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static Bitmap draw(View v) {
        // The bitmap takes the view's current laid-out size. An unmeasured view with zero width or
        // height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Top row with ink in columns x0 to x1 of b. */
    static int topInk(Bitmap b, int x0, int x1) {
        // Alpha above 128 counts as ink, so faint anti-aliased edges are ignored. A band with no
        // ink gives -1.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = x0; x < x1; x++)
                if (Color.alpha(b.getPixel(x, y)) > 128) return y;
        return -1;
    }

    /** How much lower the text's left quarter starts than its middle. */
    static int sag(Bitmap b) {
        // Blank columns are trimmed from both sides first, so the bands are measured on the text
        // itself. For example, with ink from x=20 to x=120, w is 100: the left band is 20 to 45
        // and the middle band is 57 to 82. A positive result means the left end starts lower than
        // the middle.
        int x0 = 0, x1 = b.getWidth();
        while (topInk(b, x0, x0 + 1) < 0) x0++;
        while (topInk(b, x1 - 1, x1) < 0) x1--;
        int w = x1 - x0;
        return topInk(b, x0, x0 + w / 4) - topInk(b, x0 + w * 3 / 8, x0 + w * 5 / 8);
    }

    static void bar(Activity a, int id, int progress) {
        ((SeekBar) a.findViewById(id)).setProgress(progress);
    }

    static Intent done(AddTextScreen a) {
        // textReady is the done action. When the export succeeds, the activity finishes with
        // RESULT_OK and a result intent.
        a.findViewById(R.id.textReady).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void newTextExportedAndPlacedInFrame() {
        FrameScreen f = PortraitFrame.open();
        StickerViewPath view = (StickerViewPath) f.findViewById(R.id.sticker_view);
        // This snapshot taken before any text lets the test show afterwards that the composed
        // output changed.
        Bitmap before = view.getOutputBitmap();
        f.findViewById(R.id.text).performClick();
        AddTextScreen a = started(f, 1);
        ((EditText) a.findViewById(R.id.editTextContent)).setText("Ganesh");
        // A size progress of 40. The drag test shows that text size follows progress to within one
        // pixel.
        bar(a, R.id.seekBartxtsize, 40);
        idle();
        assertEquals("Ganesh", a.previewView.getText().toString());
        String path = finish(f, a);

        // The PNG is written directly inside the TextArt folder at the root of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "TextArt"),
                new File(path).getParentFile());
        Bitmap png = BitmapFactory.decodeFile(path);
        assertEquals(a.previewView.getWidth(), png.getWidth());
        assertEquals(a.previewView.getHeight(), png.getHeight());
        // The file has the preview's exact size and matches a fresh drawing of it pixel for pixel.
        assertTrue(png.sameAs(draw(a.previewView)));
        // The editor shows it as a text sticker that keeps the art for a later edit.
        assertEquals(1, view.getImages().size());
        // The sticker holds the preview view itself, which lets a later edit reopen it with all
        // its settings.
        assertSame(a.previewView, ((StickerItem) view.getImages().get(0)).getTextArt());
        assertFalse(view.getOutputBitmap().sameAs(before));
    }

    @Test
    public void sizeBarDraggedByTouchChangesPreviewSize() {
        AddTextScreen a = open();
        SeekBar size = (SeekBar) a.findViewById(R.id.seekBartxtsize);
        // The bar must be on screen for window-position touches to reach it.
        assertTrue(size.isShown());
        int[] at = new int[2];
        size.getLocationInWindow(at);
        // Dragged through the window, as a finger would, from a quarter to three quarters.
        float y = at[1] + size.getHeight() / 2f, x0 = at[0] + size.getWidth() / 4f;
        float x1 = at[0] + size.getWidth() * 3 / 4f;
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The events go through the decor view, so they are routed by window position the way a
        // real finger's would be, not delivered straight to the bar.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        idle();
        // Progress must end past 50, and the preview's text size must follow it to within one
        // pixel.
        assertTrue(size.getProgress() > 50);
        assertEquals(size.getProgress(), a.previewView.getTextSize(), 1f);
    }

    /** Whether column x of b holds ink. */
    static boolean inkIn(Bitmap b, int x) {
        for (int y = 0; y < b.getHeight(); y++)
            if (Color.alpha(b.getPixel(x, y)) > 128) return true;
        return false;
    }

    @Test
    public void longCurvedTextIsExportedWhole() {
        FrameScreen f = PortraitFrame.open();
        f.findViewById(R.id.text).performClick();
        AddTextScreen a = started(f, 1);
        ((EditText) a.findViewById(R.id.editTextContent)).setText("Shree Ganesh Namah");
        bar(a, R.id.seekBartxtsize, 40);
        nav(a, R.id.format);
        // A curve progress of 120 on long text widens the arc. This is the case where the ends
        // could fall outside the exported bitmap.
        bar(a, R.id.seekBarCurve, 120);
        idle();
        Bitmap png = BitmapFactory.decodeFile(finish(f, a));
        // No ink in the first or last column means neither end of the curved text was cut off at
        // the PNG's edges.
        assertFalse(inkIn(png, 0));
        assertFalse(inkIn(png, png.getWidth() - 1));
    }

    @Test
    public void blankTextOrNoPermissionExportsNothing() {
        // Text made only of spaces counts as blank.
        AddTextScreen a = open();
        ((EditText) a.findViewById(R.id.editTextContent)).setText("   ");
        a.findViewById(R.id.textReady).performClick();
        idle();
        assertEquals(a.getString(R.string.msg_selecttext), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The screen stays open after a toast, and lastArtView stays null, showing nothing was
        // stored.
        assertNull(AddTextScreen.lastArtView);

        Application app = RuntimeEnvironment.getApplication();
        // With write denied, done asks for the permission instead of exporting, and the screen
        // stays open.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((EditText) a.findViewById(R.id.editTextContent)).setText("Om");
        a.findViewById(R.id.textReady).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void failedWriteIsToldAndClosesTheScreen() throws Exception {
        PortraitFrame.tasksOnWorkerThread();
        // A file where the TextArt folder should be: the PNG cannot be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TextArt").createNewFile());
        AddTextScreen a = open();
        ((EditText) a.findViewById(R.id.editTextContent)).setText("Om");
        Intent result = done(a);
        // The screen still finishes with RESULT_OK, but with no textimgurl extra, and a toast
        // reports the failure.
        assertNull(result.getStringExtra("textimgurl"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontNamesAreReadWithoutKeepingTheFilesOpen() {
        File fds = new File("/proc/self/fd");
        // On Linux each entry in /proc/self/fd is an open descriptor. If each of the 20 reads
        // leaked one, the count would rise by 20, well past the limit of 10.
        int open = fds.list().length;
        for (int i = 0; i < 20; i++) {
            assertEquals("DejaVu Serif", new TtfNameReader().readFontName("src/main/assets/fonts/DejaVuSerif.ttf"));
        }
        assertTrue(fds.list().length - open < 10);
    }

    @Test
    public void eachPageChoiceReachesPreview() {
        // The colour is saved before the screen opens. Later, the picker's positive button applies
        // it as the shadow colour.
        ColorPreferences.saveColor(RuntimeEnvironment.getApplication(), Color.BLUE);
        AddTextScreen a = open();
        TextArtViewFrag preview = a.previewView;

        nav(a, R.id.font);
        ListView fonts = (ListView) a.findViewById(R.id.listView_fonts);
        // The label in row 1 shows the same name that readFontName returns for the DejaVu Serif
        // file.
        TextView serif = (TextView) fonts.getChildAt(1).findViewById(R.id.textViewFont);
        assertEquals("DejaVu Serif", serif.getText().toString());
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        // The preview uses the very Typeface object of the tapped row and records its position,
        // which is 1.
        assertSame(serif.getTypeface(), preview.getTypeface());
        assertEquals(1, preview.getSelectedFontPosition());

        nav(a, R.id.color);
        GridView grid = (GridView) a.findViewById(R.id.gridView_color);
        // The grid's position 4 sets the preview's text colour to this exact value.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals(0xfff44236, preview.getCurrentTextColor());

        nav(a, R.id.style);
        ListView styles = (ListView) a.findViewById(R.id.listView_style);
        // Style row 2 sets a shadow radius of 10.
        styles.getChildAt(2).findViewById(R.id.textViewFont).performClick();
        assertEquals(10f, preview.getShadowRadius(), 0f);
        // The palette's first entry opens the picker on the saved colour.
        ((ViewGroup) a.findViewById(R.id.linearLayout_color)).getChildAt(0).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.BLUE, preview.getShadowColor());
        assertEquals(10f, preview.getShadowRadius(), 0f);

        nav(a, R.id.format);
        // Before any curve the text is flat: the left end and the middle start within 5 rows of
        // each other.
        assertTrue(Math.abs(sag(draw(preview))) < 5);
        bar(a, R.id.seekBarCurve, 180);
        bar(a, R.id.seekBarLetterSpacing, 5);
        bar(a, R.id.seekBarShadowRadius, 4);
        bar(a, R.id.seekBarShadowDy, 25);
        idle();
        // Curve progress becomes the angle directly, and letter spacing is progress divided by 10,
        // so 5 gives 0.5. Shadow Dy is progress minus 20, so 25 gives 5. The edit test confirms
        // this with Dx 23 giving 3 and Dy 15 giving -5.
        assertEquals(180, preview.getCurvingAngle());
        assertEquals(180, preview.getCurveseekbarvalue());
        assertEquals(0.5f, preview.getLetterSpacing(), 0f);
        assertEquals(4f, preview.getShadowRadius(), 0f);
        assertEquals(5f, preview.getShadowDy(), 0f);
        assertEquals(Color.BLUE, preview.getShadowColor());
        // Along a half circle (scaled down to fit the preview) the ends sit well below the middle.
        assertTrue(sag(draw(preview)) > 10);
    }

    @Test
    public void editModeRestoresLastArtAndReplacesSticker() {
        FrameScreen f = PortraitFrame.open();
        StickerViewPath view = (StickerViewPath) f.findViewById(R.id.sticker_view);
        f.findViewById(R.id.text).performClick();
        AddTextScreen first = started(f, 1);
        ((EditText) first.findViewById(R.id.editTextContent)).setText("Shubh");
        bar(first, R.id.seekBartxtsize, 40);
        nav(first, R.id.color);
        GridView grid = (GridView) first.findViewById(R.id.gridView_color);
        // Colour position 6 is read back later as the restored text colour.
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        nav(first, R.id.style);
        ((ViewGroup) first.findViewById(R.id.linearLayout_color)).getChildAt(1).performClick();
        nav(first, R.id.format);
        bar(first, R.id.seekBarCurve, 90);
        bar(first, R.id.seekBarShadowRadius, 6);
        bar(first, R.id.seekBarShadowDx, 23);
        bar(first, R.id.seekBarShadowDy, 15);
        idle();
        finish(f, first);

        // Select the sticker away from the add icon in the middle, then tap its edit icon.
        final StickerItem old = (StickerItem) view.getImages().get(0);
        final float cy = view.getHeight() / 2f;
        // The point must lie on the sticker and more than 40 pixels from the vertical centre.
        tapWhere(view, (x, y) -> old.contains(x, y) && Math.abs(y - cy) > 40);
        assertTrue(old.isSelected());
        // A tap on the selected sticker's edit icon starts the editor with request code 102.
        tapWhere(view, (x, y) -> old.editIconContains(x, y));
        AddTextScreen a = started(f, 102);
        assertTrue(a.getIntent().getBooleanExtra(TextArtKeys.editModeKey, false));
        TextArtViewFrag p = a.previewView;
        assertEquals("Shubh", ((EditText) a.findViewById(R.id.editTextContent)).getText().toString());
        assertEquals("Shubh", p.getText().toString());
        // Size, colour, shadow and curve all come from the previous art, so the second editor
        // starts exactly where the first left off.
        assertEquals(first.previewView.getTextSize(), p.getTextSize(), 0f);
        assertEquals(40, ((SeekBar) a.findViewById(R.id.seekBartxtsize)).getProgress());
        assertEquals(0xff9b27b0, p.getCurrentTextColor());
        assertEquals(0xfff44236, p.getShadowColor());
        assertEquals(6f, p.getShadowRadius(), 0f);
        // The stored offsets come back as values: Dx progress 23 gives 3 and Dy progress 15 gives
        // -5.
        assertEquals(3f, p.getShadowDx(), 0f);
        assertEquals(-5f, p.getShadowDy(), 0f);
        assertEquals(90, p.getCurvingAngle());
        // The format page starts from the restored values.
        nav(a, R.id.format);
        // The format bars are set back to the original progress values, not to the derived ones.
        assertEquals(90, ((SeekBar) a.findViewById(R.id.seekBarCurve)).getProgress());
        assertEquals(6, ((SeekBar) a.findViewById(R.id.seekBarShadowRadius)).getProgress());
        assertEquals(23, ((SeekBar) a.findViewById(R.id.seekBarShadowDx)).getProgress());
        assertEquals(15, ((SeekBar) a.findViewById(R.id.seekBarShadowDy)).getProgress());
        ((EditText) a.findViewById(R.id.editTextContent)).setText("Shubh Labh");
        finish(f, a);
        // The edit replaces the sticker rather than adding a second one. The new sticker holds the
        // second editor's preview, with the new text.
        assertEquals(1, view.getImages().size());
        StickerItem now = (StickerItem) view.getImages().get(0);
        assertNotSame(old, now);
        assertSame(p, now.getTextArt());
        assertEquals("Shubh Labh", p.getText().toString());
    }
}
