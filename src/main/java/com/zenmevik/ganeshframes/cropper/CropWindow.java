/*
 * Keeps one crop in image pixels together with its own copy of the image-to-view matrix. Drawing
 * and hit tests map the crop through the matrix into view pixels; drags go back through the
 * inverse before they change the crop. setup must run before any other call, since the matrix and
 * the rects are null until then. After every move or resize the crop is pushed back inside the
 * picture's bounds.
 */
package com.zenmevik.ganeshframes.cropper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * One crop rectangle (or circle) over the picture of a view. The crop is kept in image pixels;
 * the matrix maps it onto the view for drawing and touch.
 */
public class CropWindow {

    /**
     * Bit flags: one hit may combine a horizontal and a vertical GROW_ flag, while MOVE is only
     * used alone.
     */
    static final int GROW_NONE = 0;
    static final int GROW_LEFT = 1;
    static final int GROW_RIGHT = 2;
    static final int GROW_TOP = 4;
    static final int GROW_BOTTOM = 8;
    static final int MOVE = 16;

    private final View view;
    /**
     * The grab distance, 20 dp in view pixels. Example: at density 2, a touch within 40 pixels of
     * an edge grabs it.
     */
    private final float touchSlop;
    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Matrix matrix;
    private Rect imageRect;
    private RectF cropRect;
    private boolean circle;
    private boolean fixedAspect;
    private float aspect;
    private boolean selected;

    public CropWindow(View view) {
        this.view = view;
        touchSlop = 20 * view.getResources().getDisplayMetrics().density;
        // Semi-transparent black, laid over the picture outside a selected crop.
        dimPaint.setColor(0x88000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        handlePaint.setColor(0xFFFF8A00);
    }

    /**
     * @param m           image-to-view matrix
     * @param imageRect   the picture's bounds in image pixels; the crop stays inside them
     * @param cropRect    the starting crop in image pixels
     * @param circle      draw the crop as a circle
     * @param fixedAspect keep cropRect's width to height ratio while resizing
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean fixedAspect) {
        // All three are copied, so later changes by the caller do not move the crop.
        this.matrix = new Matrix(m);
        this.imageRect = new Rect(imageRect);
        this.cropRect = new RectF(cropRect);
        this.circle = circle;
        this.fixedAspect = fixedAspect;
        // Taken from the starting crop, whose height must not be zero; with fixedAspect every
        // resize keeps this ratio.
        this.aspect = cropRect.width() / cropRect.height();
    }

    void setMatrix(Matrix m) {
        // Copies into the existing matrix, so setup must have run first.
        matrix.set(m);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        view.invalidate();
    }

    /**
     * The crop in image pixels, as a new Rect the caller may change.
     */
    public Rect getRect() {
        Rect rect = new Rect();
        // Each edge is rounded to the nearest whole pixel.
        cropRect.round(rect);
        return rect;
    }

    private RectF getDrawRect() {
        RectF r = new RectF();
        matrix.mapRect(r, cropRect);
        return r;
    }

    /**
     * Which edges a touch at view point (x, y) grabs: a mix of GROW_ flags near the outline
     * (two near a corner), MOVE inside it, GROW_NONE elsewhere.
     */
    int getHit(float x, float y) {
        RectF r = getDrawRect();
        // A touch grabs an edge only if it also lies within the crop's span on the other axis,
        // widened by the slop.
        boolean inX = x >= r.left - touchSlop && x <= r.right + touchSlop;
        boolean inY = y >= r.top - touchSlop && y <= r.bottom + touchSlop;
        int edge = GROW_NONE;
        // Left is tested before right, so near both edges of a narrow crop the left one wins.
        // Example: slop 40, left 100, right 150, x 130 gives |130-100| = 30 < 40, so left.
        if (inY && Math.abs(x - r.left) < touchSlop) {
            edge |= GROW_LEFT;
        } else if (inY && Math.abs(x - r.right) < touchSlop) {
            edge |= GROW_RIGHT;
        }
        if (inX && Math.abs(y - r.top) < touchSlop) {
            edge |= GROW_TOP;
        } else if (inX && Math.abs(y - r.bottom) < touchSlop) {
            edge |= GROW_BOTTOM;
        }
        // MOVE only when no edge was grabbed, so the slop band just inside the outline resizes
        // rather than moves.
        if (edge == GROW_NONE && r.contains(x, y)) {
            edge = MOVE;
        }
        return edge;
    }

    /**
     * Moves the crop (MOVE) or drags the grabbed edges by (dx, dy) view pixels.
     */
    void handleMotion(int edge, float dx, float dy) {
        // mapVectors ignores translation, so only the scale is undone. Example: at a view scale of
        // 2, a 10 pixel drag becomes 5 image pixels.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] delta = {dx, dy};
        inverse.mapVectors(delta);
        if (edge == MOVE) {
            cropRect.offset(delta[0], delta[1]);
        } else if (edge != GROW_NONE) {
            resize(edge, delta[0], delta[1]);
        }
        // Runs after both moves and resizes: a move past an edge is clamped here, and a crop that
        // grew past the picture is shifted back.
        keepInsideImage();
        view.invalidate();
    }

    /**
     * The dragged edges move and the opposite ones stay; a side with no grabbed edge keeps its
     * centre. With a fixed aspect the dragged horizontal edge leads and the height follows. The
     * crop never grows past the picture nor shrinks below what can still be grabbed.
     */
    private void resize(int edge, float dx, float dy) {
        float width = cropRect.width();
        float height = cropRect.height();
        boolean horizontal = (edge & (GROW_LEFT | GROW_RIGHT)) != 0;
        // Dragging the left or top edge outward gives a negative delta but must grow the crop,
        // hence the negation.
        width += (edge & GROW_LEFT) != 0 ? -dx : (edge & GROW_RIGHT) != 0 ? dx : 0;
        height += (edge & GROW_TOP) != 0 ? -dy : (edge & GROW_BOTTOM) != 0 ? dy : 0;
        // Three slops converted to image pixels; mapRadius(1) gives the matrix's scale. Example:
        // slop 40 at scale 2 gives 3 * 40 / 2 = 60 image pixels.
        float minSize = 3 * touchSlop / matrix.mapRadius(1f);
        if (fixedAspect) {
            // Only a top or bottom edge was dragged, so the width follows the new height.
            if (!horizontal) {
                width = height * aspect;
            }
            // The widest crop whose height still fits. Example: with an image of 300x200, aspect 2
            // gives min(300, 400) = 300 and aspect 1 gives min(300, 200) = 200.
            float maxWidth = Math.min(imageRect.width(), imageRect.height() * aspect);
            // The lower bound keeps both sides at least minSize, whichever side is shorter; the
            // upper bound is applied last, so it wins when the two bounds clash.
            width = Math.min(Math.max(width, Math.max(minSize, minSize * aspect)), maxWidth);
            height = width / aspect;
        } else {
            width = Math.min(Math.max(width, minSize), imageRect.width());
            height = Math.min(Math.max(height, minSize), imageRect.height());
        }
        // The edge opposite the dragged one stays put; a side with no dragged edge, including one
        // that only followed the aspect, changes around its centre.
        float left = (edge & GROW_LEFT) != 0 ? cropRect.right - width
                : (edge & GROW_RIGHT) != 0 ? cropRect.left : cropRect.centerX() - width / 2;
        float top = (edge & GROW_TOP) != 0 ? cropRect.bottom - height
                : (edge & GROW_BOTTOM) != 0 ? cropRect.top : cropRect.centerY() - height / 2;
        cropRect.set(left, top, left + width, top + height);
    }

    /**
     * First shifts right or down by any overhang past the left or top, then left or up by any
     * overhang past the right or bottom; a crop larger than the picture would end aligned to the
     * right and bottom.
     */
    private void keepInsideImage() {
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
                Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
                Math.min(0, imageRect.bottom - cropRect.bottom));
    }

    /**
     * Draws the outline; a selected window also dims the picture around it and shows a handle on
     * each edge.
     */
    void draw(Canvas canvas) {
        RectF r = getDrawRect();
        Path outline = new Path();
        if (circle) {
            outline.addOval(r, Path.Direction.CW);
        } else {
            outline.addRect(r, Path.Direction.CW);
        }
        if (selected) {
            canvas.save();
            // DIFFERENCE dims everything but the crop's shape; save and restore keep that clip
            // from reaching the outline.
            canvas.clipPath(outline, Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), dimPaint);
            canvas.restore();
        }
        outlinePaint.setColor(selected ? 0xFFFF8A00 : Color.WHITE);
        canvas.drawPath(outline, outlinePaint);
        if (selected) {
            // A third of the slop, so the grab zone is larger than the visible handle.
            float radius = touchSlop / 3;
            canvas.drawCircle(r.left, r.centerY(), radius, handlePaint);
            canvas.drawCircle(r.right, r.centerY(), radius, handlePaint);
            canvas.drawCircle(r.centerX(), r.top, radius, handlePaint);
            canvas.drawCircle(r.centerX(), r.bottom, radius, handlePaint);
        }
    }
}
