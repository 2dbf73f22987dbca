/*
 * Runs a job on a worker thread behind a progress dialog, and scales or pads bitmaps to an exact
 * size. runWithProgress builds a ProgressJob, which registers itself with the activity before the
 * thread starts. The dialog is then always dismissed through one shared cleanup, either posted to
 * the handler when the job ends or run at once when the activity is destroyed. cropBitmap keeps no
 * state.
 */
package com.zenmevik.ganeshframes.cropper;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the cropper: background work behind a progress dialog, quiet closing and scaling a
 * crop to a fixed output size.
 */
public class BitmapUtils {

    /**
     * Only static members; never instantiated.
     */
    private BitmapUtils() {
    }

    /**
     * Runs the job on a new thread while a progress dialog shows. The dialog goes away on the
     * handler's thread when the job ends, or at once when the activity is destroyed first.
     */
    public static void runWithProgress(MonitoredActivity activity, String title, String message,
                                       Runnable job, Handler handler) {
        // Indeterminate and not cancelable, so only cleanup removes it.
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new ProgressJob(activity, job, dialog, handler)).start();
    }

    private static class ProgressJob implements Runnable, MonitoredActivity.LifeCycleListener {
        private final MonitoredActivity activity;
        private final Runnable job;
        private final ProgressDialog dialog;
        private final Handler handler;
        /**
         * Both endings share this runnable; if both run, the second removal and dismiss find
         * nothing left to undo.
         */
        private final Runnable cleanup = new Runnable() {
            public void run() {
                activity.removeLifeCycleListener(ProgressJob.this);
                dialog.dismiss();
            }
        };

        ProgressJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.job = job;
            this.dialog = dialog;
            this.handler = handler;
            // Registered before the thread starts, so a destroy while the job runs is always seen.
            activity.addLifeCycleListener(this);
        }

        public void run() {
            try {
                job.run();
            } finally {
                // In finally, so the dialog also goes when the job throws.
                handler.post(cleanup);
            }
        }

        public void onActivityDestroyed(MonitoredActivity activity) {
            // The job itself cannot be stopped; only its dialog goes with the activity.
            cleanup.run();
            // Drops a cleanup that a finished job has already posted, so it does not run again
            // once the activity is gone.
            handler.removeCallbacks(cleanup);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is allowed and does nothing; an IOException from close is swallowed.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns the source scaled by the given matrix to cover outputX x outputY and cut to that
     * size around its centre. Without scaleUp a source smaller than the output is not enlarged;
     * it is centred on a transparent bitmap of the output size instead. A source that already
     * has the output size is returned as it is.
     */
    public static Bitmap cropBitmap(Matrix scaler, Bitmap source, int outputX, int outputY,
                                    boolean scaleUp) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The result may then be the source object itself, so recycling both would recycle one
        // bitmap twice.
        if (width == outputX && height == outputY) {
            return source;
        }
        if (!scaleUp && (width < outputX || height < outputY)) {
            Bitmap result = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
            // Example: source 80x300, output 100x200 gives src (0,50)-(80,250) and dst
            // (10,0)-(90,200); the strips on the left and right stay transparent.
            int srcLeft = Math.max(0, (width - outputX) / 2);
            int srcTop = Math.max(0, (height - outputY) / 2);
            Rect src = new Rect(srcLeft, srcTop, srcLeft + Math.min(width, outputX),
                    srcTop + Math.min(height, outputY));
            int dstLeft = (outputX - src.width()) / 2;
            int dstTop = (outputY - src.height()) / 2;
            Rect dst = new Rect(dstLeft, dstTop, dstLeft + src.width(), dstTop + src.height());
            new Canvas(result).drawBitmap(source, src, dst, null);
            return result;
        }
        // Cover scale, written into the caller's matrix. Example: 400x200 to 100x100 gives
        // max(0.25, 0.5) = 0.5, so a 200x100 bitmap that is cut at left 50.
        float scale = Math.max(outputX / (float) width, outputY / (float) height);
        scaler.setScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, width, height, scaler, true);
        int left = Math.max(0, (scaled.getWidth() - outputX) / 2);
        int top = Math.max(0, (scaled.getHeight() - outputY) / 2);
        // The min keeps the cut inside the scaled bitmap should rounding leave it a pixel short of
        // the output.
        Bitmap result = Bitmap.createBitmap(scaled, left, top,
                Math.min(outputX, scaled.getWidth()), Math.min(outputY, scaled.getHeight()));
        // createBitmap may return its input, so the intermediate is recycled only when it is a
        // separate bitmap.
        if (scaled != source && scaled != result) {
            scaled.recycle();
        }
        return result;
    }
}
