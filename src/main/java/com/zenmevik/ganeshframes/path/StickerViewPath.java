/*
 * Keeps one mixed list of photos (StickerPath) and stickers (StickerItem) in the order they were
 * added, plus a separate list of add icons for the placeholders. Items come in two steps: an add
 * call stores the item and remembers it as the last one, then the matching place call sets its
 * bounds, so the two must be paired in that order. Every change to the picture drops the filter.
 * Touches go through a GestureDetector: a down records what it hit, and the tap, scroll or long
 * press that follows acts on that record.
 */
package com.zenmevik.ganeshframes.path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenmevik.ganeshframes.sticker.BitmapSticker;
import com.zenmevik.ganeshframes.utils.StickerItem;

import java.util.ArrayList;

/**
 * The frame editor's canvas. The picture is drawn in layers: the photos, each clipped to its
 * placeholder's outline, then the frame stretched to the view (its transparent windows let the
 * photos show), then the stickers, then the overlay stretched to the view. A filter, once set,
 * is drawn in place of those layers until the picture changes. Above the picture come the add
 * icons of the empty placeholders and the border and icons of the selected sticker; these are
 * not part of getOutputBitmap().
 */
public class StickerViewPath extends View {

    /**
     * Must be set before any touch, since selections and long presses call it without a null
     * check.
     */
    public interface OnStickerEventListener {
        /**
         * A sticker was touched and is now the selected one, or (item null) a tap hit nothing and
         * every item was deselected.
         */
        void onSelectionChanged(Object selectedItem, StickerEvents.SelectionInfo selectionInfo);

        /**
         * isSticker is always true here, as only stickers are reported.
         */
        void onItemLongClick(Object item, boolean isSticker);
    }

    /**
     * Must be set before a tap on an edit or add icon.
     */
    public interface OnButtonClickListener {
        /**
         * The edit icon of the selected sticker was tapped.
         */
        void onEditText(Object selectedItem, boolean isSticker);

        /**
         * The add icon of placeholder choiceIndex - 1 was tapped (the index is 1-based).
         */
        void onChoiceSelected(int choiceIndex);
    }

    /**
     * What a tap will do, decided at the down: delete or edit the touched sticker, open a
     * placeholder choice, or nothing beyond selection (NONE).
     */
    private static final int NONE = 0, DELETE = 1, EDIT = 2, CHOICE = 3;

    /**
     * frame and overlay are stretched to the view; a non-null filter replaces all layers;
     * lastOutput is compared by identity in setFilter.
     */
    private Bitmap frame, overlay, filter, lastOutput;
    /**
     * Within each kind, list order is drawing order, and listeners receive indexes into this mixed
     * list.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Index i is placeholder i, in the order the points were given.
     */
    private ArrayList<BitmapSticker> placeholders = new ArrayList<BitmapSticker>();
    /**
     * Targets of the next placeImage and placeImageInPath calls; null until the first add.
     */
    private StickerItem lastItem;
    private StickerPath lastPath;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private OnStickerEventListener tapListener;
    private OnButtonClickListener buttonListener;
    private boolean freeHandDrawMode;
    private GestureDetector gestures;

    // What the current touch went down on: a sticker (or null) and, for a tap, the action.
    private StickerItem touched;
    private int pending;
    /**
     * The 0-based placeholder index while pending is CHOICE.
     */
    private int choice;

    public StickerViewPath(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onDown returns true, so the detector keeps following the gesture and can report taps,
        // scrolls and long presses.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                touchDown(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags only a movable sticker hit on its body, not on an icon; the detector's
                // distances run from the new point to the old one, hence the negation.
                if (pending == NONE && touched != null && touched.isMovable()) {
                    touched.offset(-dx, -dy);
                    // A drag changes the picture, so the filter no longer matches it.
                    filter = null;
                    invalidate();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Only a hit on a sticker's body is reported; touched stays null for add icons and
                // misses, and pending is not NONE for icons.
                if (pending == NONE && touched != null) {
                    tapListener.onItemLongClick(touched, true);
                }
            }
        });
    }

    public void setOnTapListener(OnStickerEventListener listener) {
        tapListener = listener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonListener = listener;
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        // A new frame changes the picture, so the filter is dropped.
        filter = null;
        invalidate();
    }

    /**
     * Puts an add icon on each point, the icon scaled so that its longer side is an eighth of
     * the screen's shorter side.
     */
    public void setPlaceholders(Bitmap icon, Point screenSize, ArrayList<Point> points) {
        // Example: a 1080x1920 screen and a 200x100 icon give 1080 / 8 = 135, a scale of 135 / 200
        // = 0.675, and an icon of 135x68.
        float scale = Math.min(screenSize.x, screenSize.y) / 8f
                / Math.max(icon.getWidth(), icon.getHeight());
        // One scaled bitmap is shared by all the icons.
        Bitmap scaled = Bitmap.createScaledBitmap(icon, Math.round(icon.getWidth() * scale),
                Math.round(icon.getHeight() * scale), true);
        for (Point p : points) {
            // Appends, so a second call without resetPlaceholders adds a second set of icons.
            placeholders.add(new BitmapSticker(scaled, p.x, p.y));
        }
    }

    public void resetPlaceholders() {
        // Also forgets which placeholders were marked filled.
        placeholders.clear();
    }

    /**
     * Marks placeholder index as filled: its add icon is no longer drawn or tappable.
     */
    public void selectPlaceholder(int index) {
        // 0-based here, while onChoiceSelected reports 1-based; no redraw is asked for, so the
        // icon goes at the next draw.
        placeholders.get(index).selected = true;
    }

    /**
     * Adds a photo; placeImageInPath then gives it its place and outline.
     */
    public void addPathImage(StickerPath path) {
        // Whatever its position among the stickers, a photo is drawn below the frame.
        images.add(path);
        lastPath = path;
        filter = null;
    }

    /**
     * Fits the last added photo into rect and clips it to path.
     */
    public void placeImageInPath(Context context, RectF rect, Path path) {
        // Needs a preceding addPathImage, since lastPath starts null; no redraw is asked for here.
        lastPath.setBounds(rect);
        lastPath.setOutline(path);
    }

    /**
     * Adds a sticker on top of the others; placeImage then gives it its place.
     */
    public void addImage(StickerItem item) {
        // Later stickers draw above earlier ones and win hit tests, since touchDown scans from the
        // end.
        images.add(item);
        lastItem = item;
        filter = null;
    }

    /**
     * Places the last added sticker in rect; its image is drawn fitted and centred there.
     */
    public void placeImage(Context context, RectF rect) {
        // Needs a preceding addImage, since lastItem starts null; no redraw is asked for here.
        lastItem.setBounds(rect);
    }

    /**
     * The photos and stickers in the order they were added.
     */
    public ArrayList<Object> getImages() {
        // The live list: changes made through it change what is drawn.
        return images;
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    public void removeImage(StickerItem item) {
        images.remove(item);
        filter = null;
        invalidate();
    }

    /**
     * Removes every photo and sticker. The placeholders stay as they are until reset.
     */
    public void clearImages() {
        // lastItem and lastPath keep their old targets.
        images.clear();
        filter = null;
        invalidate();
    }

    public void deselectAll() {
        for (Object image : images) {
            // Any entry that is not a StickerItem is cast to StickerPath, so the list may hold
            // only these two kinds.
            if (image instanceof StickerItem) {
                ((StickerItem) image).setSelected(false);
            } else {
                ((StickerPath) image).setSelected(false);
            }
        }
        invalidate();
    }

    /**
     * The overlay drawn over the picture, stretched to the view; null removes it.
     */
    public void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
        filter = null;
        invalidate();
    }

    /**
     * Shows the filtered picture in place of the layers until the picture changes. The bitmap
     * that getOutputBitmap() last returned, handed back as it is, means "no filter": the layers
     * are drawn again.
     */
    public void setFilter(Bitmap filtered) {
        // Identity, not content: handing back the last output clears the filter, while any other
        // bitmap, even an equal copy, becomes the filter. Null also clears it.
        filter = filtered == lastOutput ? null : filtered;
        invalidate();
    }

    /**
     * Only false is used: touches then go to the stickers and placeholders.
     */
    public void setFreeHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    /**
     * A new bitmap of the view's size holding the picture as shown (the filter if one is set),
     * without add icons, borders or sticker icons.
     */
    public Bitmap getOutputBitmap() {
        // The view must have been laid out, since createBitmap throws for a zero width or height.
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(output));
        // Remembered so that setFilter can recognise it when it is handed back.
        lastOutput = output;
        return output;
    }

    private void drawPicture(Canvas canvas) {
        if (filter != null) {
            // Drawn at its own size from the top left, without stretching it to the view.
            canvas.drawBitmap(filter, 0, 0, paint);
            return;
        }
        Rect view = new Rect(0, 0, getWidth(), getHeight());
        // Indexed loops: a photo may be added from a background thread while this draws.
        for (int i = 0; i < images.size(); i++) {
            // Photos first, so the frame drawn next covers them except through its transparent
            // windows.
            if (images.get(i) instanceof StickerPath) {
                ((StickerPath) images.get(i)).draw(canvas);
            }
        }
        if (frame != null) {
            // A null source rect stretches the whole frame to the view, whatever its aspect.
            canvas.drawBitmap(frame, null, view, paint);
        }
        for (int i = 0; i < images.size(); i++) {
            // Stickers come above the frame, so a frame never hides them.
            if (images.get(i) instanceof StickerItem) {
                ((StickerItem) images.get(i)).draw(canvas);
            }
        }
        if (overlay != null) {
            canvas.drawBitmap(overlay, null, view, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The same layers as the output, then the editing aids the output leaves out.
        drawPicture(canvas);
        for (int i = 0; i < placeholders.size(); i++) {
            // A filled placeholder keeps its entry, so indexes stay stable, but is neither drawn
            // nor hit.
            if (!placeholders.get(i).selected) {
                placeholders.get(i).draw(canvas);
            }
        }
        // Borders and icons come last, so no later sticker or overlay hides them.
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) instanceof StickerItem) {
                ((StickerItem) images.get(i)).drawSelection(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freeHandDrawMode) {
            // In free-hand mode the gesture detector is bypassed and touches get the plain View
            // handling.
            return super.onTouchEvent(event);
        }
        return gestures.onTouchEvent(event);
    }

    /**
     * Finds what the touch went down on, in the order it is drawn from the top: the selected
     * sticker's delete and edit icons, the add icons, then the stickers from the last added.
     * A touched sticker becomes the only selected one at once, so it can be dragged or long
     * pressed straight away.
     */
    private void touchDown(float x, float y) {
        // Reset at every down, so a tap or drag only ever acts on what this touch hit.
        touched = null;
        pending = NONE;
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i) instanceof StickerItem) {
                StickerItem item = (StickerItem) images.get(i);
                // Icons win over everything else, including a sticker body or an add icon
                // underneath.
                if (item.deleteIconContains(x, y) || item.editIconContains(x, y)) {
                    touched = item;
                    // Delete wins when the point lies in both icons.
                    pending = item.deleteIconContains(x, y) ? DELETE : EDIT;
                    return;
                }
            }
        }
        // Add icons next, scanned from the first; touched stays null, so a drag or long press here
        // does nothing.
        for (int i = 0; i < placeholders.size(); i++) {
            if (!placeholders.get(i).selected && placeholders.get(i).contains(x, y)) {
                pending = CHOICE;
                choice = i;
                return;
            }
        }
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i) instanceof StickerItem) {
                StickerItem item = (StickerItem) images.get(i);
                // A locked sticker is skipped, so the touch falls through to those below it.
                if (!item.isLocked() && item.contains(x, y)) {
                    // Also clears the photos' selection and asks for a redraw.
                    deselectAll();
                    item.setSelected(true);
                    touched = item;
                    // i is the index in the mixed list, not a count of stickers only.
                    tapListener.onSelectionChanged(item, new StickerEvents.SelectionInfo(x, y, i));
                    return;
                }
            }
        }
    }

    private void tap(float x, float y) {
        switch (pending) {
            case DELETE:
                removeImage(touched);
                // Nothing is selected after a delete, which is reported like a miss.
                tapListener.onSelectionChanged(null, new StickerEvents.SelectionInfo(x, y, -1));
                break;
            case EDIT:
                buttonListener.onEditText(touched, true);
                break;
            case CHOICE:
                // Converted to 1-based for the listener.
                buttonListener.onChoiceSelected(choice + 1);
                break;
            default:
                // Only a tap that hit nothing deselects; a tap on a sticker's body keeps the
                // selection that the down already made.
                if (touched == null) {
                    deselectAll();
                    tapListener.onSelectionChanged(null, new StickerEvents.SelectionInfo(x, y, -1));
                }
        }
    }
}
