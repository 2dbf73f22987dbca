/*
 * Holds one photo with a cover-fit matrix derived from its bounds and an optional outline to clip
 * it to. setBounds must run before draw, since the matrix stays the identity and the bounds stay
 * empty until then. draw clips to the outline, or else to the bounds, and draws the photo through
 * the matrix.
 */
package com.zenmevik.ganeshframes.path;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A photo put into one of the frame's placeholders. It is scaled to cover its bounds (keeping its
 * aspect, centred) and drawn clipped to the placeholder's outline.
 */
public class StickerPath {
    private Bitmap bitmap;
    /**
     * Starts empty, so a draw before setBounds with no outline clips the whole photo away.
     */
    private RectF bounds = new RectF();
    private Path outline;
    private Matrix matrix = new Matrix();
    /**
     * Filtering smooths the photo when the matrix scales it.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // Kept for the caller: the file the photo came from, its selection and its placeholder.
    private String imagePath;
    private boolean selected;
    private int placeholderIndex;

    /**
     * The resources are not needed to draw a photo; the parameter matches StickerItem's.
     */
    public StickerPath(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
    }

    /**
     * Fits the photo to cover the rectangle: the larger of the two axis scales is used, so the
     * rectangle is filled and the overflow is cut off by the outline. Example: a 100x50 photo in
     * a 200x200 rectangle is scaled by 4 to 400x200 and shifted 100 to the left.
     */
    public void setBounds(RectF rect) {
        bounds.set(rect);
        // The bitmap needs a nonzero width and height; the scale is in view pixels per photo
        // pixel.
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // The scaled photo's centre lands on the rectangle's centre, so the overflow is split
        // evenly between opposite sides.
        matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2f,
                rect.centerY() - bitmap.getHeight() * scale / 2f);
    }

    /**
     * The outline the photo is clipped to; until one is set it is clipped to its bounds.
     */
    public void setOutline(Path outline) {
        // Kept by reference, so later changes to the path change the clip.
        this.outline = outline;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The 0-based index of the placeholder this photo fills.
     */
    public void setPlaceholderIndex(int placeholderIndex) {
        this.placeholderIndex = placeholderIndex;
    }

    public void draw(Canvas canvas) {
        // Save and restore confine the clip to this photo, so whatever is drawn next is not
        // clipped.
        canvas.save();
        if (outline != null) {
            canvas.clipPath(outline);
        } else {
            canvas.clipRect(bounds);
        }
        // The matrix places the photo, and the clip cuts off whatever overflows the outline.
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }
}
