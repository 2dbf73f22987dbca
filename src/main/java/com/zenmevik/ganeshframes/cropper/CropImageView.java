/*
 * Draws the bitmap through baseMatrix, which fits and centres it, followed by suppMatrix, which
 * adds shifts. Whenever the bitmap, the view size or the shift changes, a copy of the combined
 * matrix goes to every CropWindow. A touch down picks the first window that reports a hit, and
 * later moves feed it the distance since the previous event. Selecting a window writes it into the
 * hosting CropImage, so the view's context must be a CropImage.
 */
package com.zenmevik.ganeshframes.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the picture fitted into the view and centred, with the crop windows drawn over it. A
 * touch inside a window moves it and a touch on its outline resizes it; the touched window
 * becomes the one CropImage saves.
 */
public class CropImageView extends ImageView {

    /**
     * On a down, the first window in list order that reports a hit wins.
     */
    final ArrayList<CropWindow> cropWindows = new ArrayList<CropWindow>();

    /** Fits the bitmap into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** Shifts applied on top of the fit, such as by center. */
    private final Matrix suppMatrix = new Matrix();
    private Bitmap bitmap;

    /**
     * The window being dragged, from a down that hit it until the next up or cancel; null
     * otherwise.
     */
    private CropWindow motionWindow;
    /**
     * The hit result of the down, reused for every move of the drag.
     */
    private int motionEdge;
    /**
     * Previous event's position; each move passes only the distance since the last event.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw with the matrix set in updateMatrices instead of its own fit.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap fitted and centred; resetSupp also drops earlier shifts.
     */
    public void setBitmap(Bitmap bitmap, boolean resetSupp) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        updateMatrices();
    }

    /**
     * The image-to-view matrix, as a copy (it is read from the cropper's worker thread).
     */
    @Override
    public Matrix getImageMatrix() {
        // The fit is applied first and the shifts after it, in view pixels.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        return m;
    }

    /**
     * The zoom on top of the fit; 1 when the picture is just fitted.
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // suppMatrix is only reset or translated in this class, so this returns 1.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Centres the picture on the asked axes where it is smaller than the view, and closes any gap
     * at the view's sides where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        // Skipped until a bitmap is set and the first layout has given the view a width.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(rect);
        float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
        suppMatrix.postTranslate(dx, dy);
        updateMatrices();
    }

    /**
     * Example: a span of 0..300 in a 500 view is smaller and moves by (500-300)/2 - 0 = 100; a
     * span of 20..620 in a 400 view moves by -20, which closes the left gap.
     */
    private static float shift(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    public void addCropWindow(CropWindow window) {
        // The window gets the matrix of now, as it may have been set up before the first layout.
        window.setMatrix(getImageMatrix());
        cropWindows.add(window);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is redone on each size change, the first layout
        // included.
        updateMatrices();
    }

    /**
     * Refits the bitmap to the view's size and hands the new matrix to the view and every window.
     */
    private void updateMatrices() {
        // Reset first, so that without a bitmap or a size the fit is the identity.
        baseMatrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        Matrix m = getImageMatrix();
        setImageMatrix(m);
        for (CropWindow window : cropWindows) {
            // setMatrix copies into the window's own matrix, so no window shares this instance.
            window.setMatrix(m);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the picture, so the outlines and dimming lie on top.
        for (CropWindow window : cropWindows) {
            window.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that hits nothing leaves motionWindow null, as the last up or cancel left
                // it, so the following moves do nothing.
                for (CropWindow window : cropWindows) {
                    int edge = window.getHit(x, y);
                    if (edge != CropWindow.GROW_NONE) {
                        motionWindow = window;
                        motionEdge = edge;
                        select(window);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionWindow != null) {
                    motionWindow.handleMotion(motionEdge, x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionWindow = null;
                break;
        }
        // Also stored on the down, so the first move is measured from the down point.
        lastX = x;
        lastY = y;
        // Always true, so the view keeps receiving the gesture even after a down that missed.
        return true;
    }

    /**
     * Makes the window the only selected one and the one CropImage crops, which is how one of
     * several face windows is chosen.
     */
    private void select(CropWindow window) {
        for (CropWindow other : cropWindows) {
            other.setSelected(other == window);
        }
        ((CropImage) getContext()).cropWindow = window;
    }
}
