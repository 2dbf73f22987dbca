/*
 * Keeps one placed sticker's bitmap, view-space bounds and state flags, and draws it in two
 * passes. draw() paints the image alone, and drawSelection() adds the border and corner icons, so
 * a caller can paint the picture without the selection marks. The hit tests use the same bounds
 * and icon rectangles as the drawing does, so what is shown is what is touched.
 */
package com.zenmevik.ganeshframes.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zenmevik.ganeshframes.textart.TextArtViewFrag;

/**
 * A sticker on the frame: an image (or exported text art) drawn fitted and centred in its
 * bounds. When selected it shows a border in its border colour, its delete icon on the top-left
 * corner and, if it has one, its edit icon on the top-right corner.
 */
public class StickerItem {
    private Bitmap bitmap;
    /**
     * Owned by the sticker: setBounds copies values in and offset moves them, so a caller's RectF
     * is never kept.
     */
    private RectF bounds = new RectF();
    /**
     * Filtering smooths the bitmap when the matrix scales it; the same paint also draws the icons.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap deleteIcon, editIcon;
    /**
     * Of these flags, this class reads only selected, which gates the icon hit tests and
     * drawSelection.
     */
    private boolean locked, movable, selected;
    private TextArtViewFrag textArt;
    private String text;

    public StickerItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, so at density 3 it is 6 pixels wide.
        borderPaint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
    }

    /**
     * A locked sticker ignores touches.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * A movable sticker follows drags.
     */
    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isMovable() {
        return movable;
    }

    /**
     * The text art view the sticker was exported from, restored when it is edited.
     */
    public void setTextArt(TextArtViewFrag textArt) {
        this.textArt = textArt;
    }

    public TextArtViewFrag getTextArt() {
        return textArt;
    }

    /**
     * The words of a text sticker.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setDeleteIcon(Bitmap deleteIcon) {
        this.deleteIcon = deleteIcon;
    }

    public void setEditIcon(Bitmap editIcon) {
        this.editIcon = editIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBounds(RectF rect) {
        // Copies the values, so later changes to rect do not move the sticker.
        bounds.set(rect);
    }

    public void offset(float dx, float dy) {
        // Moves without resizing: an offset of (60, 20) shifts all four edges by those amounts.
        bounds.offset(dx, dy);
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    /**
     * True when the sticker is selected and (x, y) falls on its delete icon.
     */
    public boolean deleteIconContains(float x, float y) {
        return selected && deleteIcon != null && iconRect(deleteIcon, bounds.left).contains(x, y);
    }

    /**
     * True when the sticker is selected and (x, y) falls on its edit icon.
     */
    public boolean editIconContains(float x, float y) {
        return selected && editIcon != null && iconRect(editIcon, bounds.right).contains(x, y);
    }

    /**
     * Draws the image fitted into the bounds, keeping its aspect.
     */
    public void draw(Canvas canvas) {
        Matrix matrix = new Matrix();
        // CENTER scales uniformly by the smaller ratio and centres the result: a 100x50 bitmap in
        // 200x200 bounds is drawn 200x100, with 50 pixels free above and below.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds,
                Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Draws the border and icons of a selected sticker; nothing when it is not selected.
     */
    public void drawSelection(Canvas canvas) {
        if (!selected) {
            return;
        }
        // The border follows the bounds, not the fitted image, so it can stand off the image when
        // the aspects differ.
        canvas.drawRect(bounds, borderPaint);
        if (deleteIcon != null) {
            RectF r = iconRect(deleteIcon, bounds.left);
            canvas.drawBitmap(deleteIcon, r.left, r.top, paint);
        }
        if (editIcon != null) {
            RectF r = iconRect(editIcon, bounds.right);
            canvas.drawBitmap(editIcon, r.left, r.top, paint);
        }
    }

    /**
     * The icon's rectangle centred on the top corner at x.
     */
    private RectF iconRect(Bitmap icon, float x) {
        // The icon is centred on the corner, half outside the bounds: a 48x48 icon on a sticker
        // with left 100 and top 200 covers (76, 176) to (124, 224).
        return new RectF(x - icon.getWidth() / 2f, bounds.top - icon.getHeight() / 2f,
                x + icon.getWidth() / 2f, bounds.top + icon.getHeight() / 2f);
    }
}
