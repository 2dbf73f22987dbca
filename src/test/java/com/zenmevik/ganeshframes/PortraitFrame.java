/*
 * Builds a FrameScreen in the state that frame tests start from, with one placeholder to fill. It
 * can also switch AsyncTask background work onto real threads.
 */
package com.zenmevik.ganeshframes;

import android.content.Intent;
import android.os.Looper;

import com.zenmevik.ganeshframes.ganeshframes_activity.FrameScreen;
import com.zenmevik.ganeshframes.models.FrameItem;
import com.zenmevik.ganeshframes.models.Sticker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: FrameScreen on the first portrait poster of stubs/database.json, as SelectFrame opens it. */
public class PortraitFrame {

    public static FrameScreen open() {
        // One placeholder on a 600x900 frame, centred at (300, 450), its outline the 480x780
        // rectangle from (60, 60) to (540, 840).
        Sticker s = new Sticker();
        s.type = "placeholder";
        s.center = "300 450";
        s.path = "{60 60}, {540 60}, {540 840}, {60 840}";
        FrameItem item = new FrameItem();
        item.bgPath = "frame_potrait_1";
        item.bgPreview = "preview_potrait_1";
        item.stickers = new ArrayList<>();
        item.stickers.add(s);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameScreen.class)
                .putExtra("imagefilepath", item).putExtra("type", "potrait");
        // setup() brings the activity to resumed and visible with the FrameItem and orientation as
        // its start extras.
        FrameScreen frame = Robolectric.buildActivity(FrameScreen.class, intent).setup().get();
        // Runs whatever setup posted to the paused main looper before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    /** AsyncTasks then run their background part on a thread of its own, as on a device. */
    public static void tasksOnWorkerThread() {
        // Each task starts a thread and joins it, so the background part runs off the main thread
        // yet has finished when execution returns; the result still waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread worker = new Thread(r);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being lost.
                throw new AssertionError(e);
            }
        });
    }
}
