/*
 * Lets the user fill a frame's picture slots with photos, add stickers, text images, overlays and
 * filters on top, and save the result as a PNG. onCreate reads the frame type and FrameItem from
 * the intent, locks the orientation and waits for the first layout before loading the frame
 * bitmap. It then maps each placeholder's centre and outline from frame pixels to view
 * coordinates. Picking a slot opens the gallery, and the returned photo is clipped to that slot's
 * outline. Picker callbacks arrive in onValuesChanged, and the text screens return image files
 * that become stickers. SaveTask writes the PNG in the background, and onFileReady then opens the
 * share screen.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.callbacks.FileCallback;
import com.zenmevik.ganeshframes.models.FrameItem;
import com.zenmevik.ganeshframes.models.Sticker;
import com.zenmevik.ganeshframes.path.PathState;
import com.zenmevik.ganeshframes.path.StickerEvents;
import com.zenmevik.ganeshframes.path.StickerPath;
import com.zenmevik.ganeshframes.path.StickerViewPath;
import com.zenmevik.ganeshframes.sticker.ImageFormats;
import com.zenmevik.ganeshframes.sticker.ValuesListener;
import com.zenmevik.ganeshframes.textart.AddTextScreen;
import com.zenmevik.ganeshframes.textart.TextArtKeys;
import com.zenmevik.ganeshframes.utils.BitmapLoader;
import com.zenmevik.ganeshframes.utils.ImageFilters;
import com.zenmevik.ganeshframes.utils.ItemPicker;
import com.zenmevik.ganeshframes.utils.PickerType;
import com.zenmevik.ganeshframes.utils.ProgressDialogHelper;
import com.zenmevik.ganeshframes.utils.StickerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the picker, file, sticker-event and button callbacks itself, so it passes this to
 * ItemPicker, SaveTask and the sticker view instead of separate listener objects.
 */
public class FrameScreen extends BaseActivity implements AdapterView.OnItemClickListener,
        ValuesListener, FileCallback,
        StickerViewPath.OnStickerEventListener,
        StickerViewPath.OnButtonClickListener {

    /**
     * Static, so the value outlives this instance. A later instance whose intent has no extras
     * reuses it.
     */
    private static FrameItem frameInfo;
    private final int defaultMode = 1;
    /**
     * Slot number from onChoiceSelected, kept until the gallery result returns. It is 1-based
     * because addPathSticker reads entry choiceIndex - 1, so it must not change between the two
     * steps.
     */
    private int choiceIndex;
    /**
     * Drawable id of the frame background, resolved in onCreate. It stays 0 when frameInfo is
     * null.
     */
    private int frameResId;
    private LinearLayout clearBgLayout, stickersLayout;
    private StickerViewPath stickerView;
    /*********
     * Bitmaps
     *********/
    private Bitmap addIcon;
    /**
     * **************************
     * Stickers
     * **************************
     */
    private Point screenSize;
    private StickerItem lastAddedSticker;
    /**
     * The sticker whose text is being edited. It is set in onEditText, then removed, replaced and
     * cleared when result 102 returns.
     */
    private StickerItem editedSticker;
    private View rootLayout;
    /**
     * Set by SaveTask.onPostExecute just before it calls onFileReady, which passes it to the share
     * screen.
     */
    String savedPath = null;
    /**
     * Handles the bottom bar. Every branch returns true, so the tapped item is shown as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // Clearing images also drops the photos placed in slots, so loadFrame rebuilds the
                // placeholder points and icons from frameInfo.
                case R.id.clearImage:
                    stickerView.clearImages();
                    loadFrame(frameInfo);
                    hidePanels();
                    break;
                case R.id.overlay:
                    showAdIfLoaded();
                    // The overlay list depends on the frame's orientation. The trailing 2 matches
                    // the overlay case of onValuesChanged.
                    if (frameType.equals("landscape")) {
                        ItemPicker.show(FrameScreen.this, stickersLayout, FrameScreen.this, PickerType
                                .LANDSCAPE_OVERLAY, 2);
                    } else {
                        ItemPicker.show(FrameScreen.this, stickersLayout, FrameScreen.this, PickerType
                                .PORTRAIT_OVERLAY, 2);
                    }
                    setLayerVisible(R.id.layoutStickers);
                    break;
                case R.id.stickers:
                    showAdIfLoaded();
                    // The trailing 1 matches the sticker case of onValuesChanged.
                    ItemPicker.show(FrameScreen.this, stickersLayout, FrameScreen.this, PickerType
                            .STICKER, 1);
                    setLayerVisible(R.id.layoutStickers);
                    break;
                case R.id.text:
                    showAdIfLoaded();
                    Intent intent = new Intent(FrameScreen.this, AddTextScreen.class);
                    intent.putExtra(TextArtKeys.previewBgImageColorKey, getResources()
                            .getColor(R.color.white));
                    intent.putExtra(TextArtKeys.previewTextColorKey, getResources()
                            .getColor(R.color.black));
                    intent.putExtra(TextArtKeys.inputFieldBgColorKey, getResources()
                            .getColor(R.color.text_art_edit_text_bg));
                    intent.putExtra(TextArtKeys.seekBarProgressKey, R.drawable.progress);
                    intent.putExtra(TextArtKeys.seekBarThumbKey, R.drawable.thumb);

                    intent.putExtra("type", frameType);
                    // Request code 1 is handled in onActivityResult by adding the returned image
                    // file as a sticker.
                    startActivityForResult(intent, 1);
                    break;
                // Selection is cleared before the output bitmap is captured, so the save is taken
                // with no item selected. Saving needs the write permission, as the options menu's
                // done does, and at least one image in the view.
                case R.id.action_done:
                    if (ActivityCompat.checkSelfPermission(FrameScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                    } else if (stickerView.hasImages()) {
                        showAdIfLoaded();
                        hidePanels();
                        stickerView.deselectAll();
                        new SaveTask(FrameScreen.this, stickerView.getOutputBitmap(),
                                FrameScreen.this)
                                .execute();
                    } else {
                        Toast.makeText(FrameScreen.this, "Please select an image for frame",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content, null);
                    transaction.commit();

            }
            return true;
        }
    };
    public static PathState stickerPaths = new PathState();
    /**
     * Finds the bounding box of all non-transparent pixels and crops to it. Example: opaque pixels
     * spanning x 10..89 and y 5..44 give a crop at (10, 5) of 80x40. If the image is fully
     * transparent, the input is returned unchanged.
     */
    private Bitmap cropBitmap(Bitmap inputImage) {
        // cropX and cropY start at the far edges and maxX and maxY start at 0, so the first opaque
        // pixel found sets all four bounds. Every pixel is read through getPixel, so the cost
        // grows with width times height.
        int cropX = inputImage.getWidth(), cropY = inputImage.getHeight();
        int maxX = 0, maxY = 0;
        for (int x = 0; x < inputImage.getWidth(); x++) {
            for (int y = 0; y < inputImage.getHeight(); y++) {
                if (inputImage.getPixel(x, y) != Color.TRANSPARENT) {
                    cropX = cropX > x ? x : cropX;
                    cropY = cropY > y ? y : cropY;
                    maxX = maxX < x ? x : maxX;
                    maxY = maxY < y ? y : maxY;
                }
            }
        }
        // The bounds are inclusive, so 1 is added. Pixels 10 and 89 give a width of 80.
        int width = maxX - cropX + 1;
        int height = maxY - cropY + 1;
        if (width > 0 && height > 0) {
            return Bitmap.createBitmap(inputImage, cropX, cropY, width, height);
        }
        return inputImage;
    }
    String frameType = null;
    /**
     * Holds one list of view-coordinate points for each placeholder, in the order of
     * frameInfo.stickers. Index i lines up with placeholderPoints index i and with choiceIndex -
     * 1.
     */
    private ArrayList<ArrayList<Point>> pathPoints = new ArrayList<ArrayList<Point>>();
    private ArrayList<Point> placeholderPoints = new ArrayList<Point>();

    /**
     * Needs the view's laid-out size, because the matrix maps the frame's pixel rectangle onto the
     * view rectangle with FILL, which scales x and y separately. Example: a 1000x800 frame on a
     * 500x400 view scales by 0.5, so slot centre "200 100" lands at (100, 50). Only stickers of
     * type placeholder produce points. A centre or path pair with fewer than two parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private void loadFrame(FrameItem item) {

        // Both lists are cleared first, so repeated calls from the clear actions rebuild them
        // instead of appending duplicate slots.
        placeholderPoints.clear();
        pathPoints.clear();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the frame's dimensions into options, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), frameResId, options);
        float factor = 1.0f;
        if (options.outWidth > screenSize.x) {
            factor = options.outWidth / (float) screenSize.x;
        } else {
            factor = screenSize.x / (float) options.outWidth;
        }
        RectF src = new RectF(0, 0, options.outWidth, options.outHeight);
        // Before layout the view reports 0x0, which would map every point to the origin. onCreate
        // therefore calls this only from the layout listener.
        RectF dst = new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight());
        Matrix m = new Matrix();
        m.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        for (Sticker s : item.stickers) {
            if (s.type.equals("placeholder")) {
                // center holds "x y" in frame pixels. A value that is not an integer makes
                // Integer.valueOf throw NumberFormatException.
                String coord[] = s.center.split(" ");
                int firstPointCoord[] = mapPointToScreen(Integer.valueOf(coord[0]),
                        Integer.valueOf(coord[1]), m);

                Point p = new Point();
                p.x = firstPointCoord[0];
                p.y = firstPointCoord[1];
                placeholderPoints.add(p);
                // path is a comma-separated list of "{x y}" pairs. Braces and surrounding spaces
                // are stripped before each pair is split on its space.
                String[] points = s.path.split(",");

                ArrayList<Point> pointList = new ArrayList<>();
                for (int i = 0; i < points.length; i++) {
                    String[] cord = points[i].trim().replace("{", "").replace("}","").split(" ");
                    int pointsCoords[] = mapPointToScreen(Integer.valueOf(cord[0]),
                            Integer.valueOf(cord[1]), m);
                    Point point = new Point();
                    point.x = pointsCoords[0];
                    point.y = pointsCoords[1];
                    pointList.add(point);
                }
                pathPoints.add(pointList);
            }
        }
        // Old placeholder icons are reset before the new points are set, so icons from a previous
        // load do not stay.
        stickerView.resetPlaceholders();
        stickerView.setPlaceholders(addIcon, screenSize, placeholderPoints);
        stickerView.invalidate();
    }

    /**
     * Decodes a drawable resource and adds it as an unlocked, movable sticker with a delete icon.
     * Unlike addStickerFromFile, it gives the sticker no edit icon.
     */
    private void addImageSticker(final Integer id, int mode) {
        Bitmap drawable = BitmapFactory.decodeResource(getResources(), id);
        StickerItem sticker = new StickerItem(drawable, this.getResources());
        sticker.setLocked(false);
        sticker.setMovable(true);
        sticker.setTextArt(AddTextScreen.lastArtView);
        stickerView.addImage(sticker);


        int x = stickerView.getWidth() / 2;
        int y = stickerView.getHeight() / 2;

        // Centred on the view, drawable width wide and twice its height tall. Example: a 600x800
        // view and a 100x50 drawable give a rect of (250, 350, 350, 450).
        RectF btnRect = new RectF(x - drawable.getWidth() / 2, y - drawable.getHeight(), x +
                drawable.getWidth() / 2, y + drawable.getHeight());

        sticker.setBorderColor(getResources().getColor(R.color.colorPrimary));
        sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close));
        stickerView.placeImage(this, btnRect);
        stickerView.invalidate();
        lastAddedSticker = sticker;
    }

    /**
     * Adds a sticker from an image file, such as one written by the text screen. Nothing happens
     * when decodeFile returns null. Transparent margins are cropped first, so the sticker's bounds
     * and buttons fit the visible content. The edit icon lets onEditText reopen the text for this
     * sticker.
     */
    private void addStickerFromFile(String imagePath) {
        Bitmap drawable = BitmapFactory.decodeFile(imagePath);
        if (drawable != null) {
            drawable = cropBitmap(drawable);
            StickerItem sticker = new StickerItem(drawable, this.getResources());
            sticker.setLocked(false);
            sticker.setMovable(true);
            sticker.setTextArt(AddTextScreen.lastArtView);
            stickerView.addImage(sticker);
            // The sticker keeps the text of the last text-art view only when that view exists and
            // its text is not empty.
            if (AddTextScreen.lastArtView != null && !AddTextScreen.lastArtView.getText()
                    .equals
                            ("")) {
                sticker.setText(AddTextScreen.lastArtView.getText().toString());
            }
            int x = stickerView.getWidth() / 2;
            int y = stickerView.getHeight() / 2;

            RectF btnRect = new RectF(x - drawable.getWidth() / 2, y - drawable.getHeight(), x +
                    drawable.getWidth() / 2, y + drawable.getHeight());

            sticker.setBorderColor(getResources().getColor(R.color.colorPrimary));
            sticker.setEditIcon(BitmapFactory.decodeResource(getResources(), R.drawable.edit));

            sticker.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close));
            stickerView.placeImage(this, btnRect);
            stickerView.invalidate();
            lastAddedSticker = sticker;
        }
    }

    /**
     * Builds a polyline through the chosen slot's points and places the photo into that path's
     * bounds. Nothing is added when no placeholder paths were loaded. The slot index is
     * choiceIndex - 1, so choice 2 reads pathPoints.get(1). A choice outside 1 to the number of
     * slots throws IndexOutOfBoundsException.
     */
    private void addPathSticker(String picturePath, Bitmap bitmap) {
        Path path = new Path();
        if(pathPoints.size() > 0) {
            ArrayList<Point> points = pathPoints.get(choiceIndex - 1);
            for (int j = 0; j < points.size(); j++) {
                if (j == 0) {
                    path.moveTo(points.get(j).x, points.get(j).y);
                } else {
                    path.lineTo(points.get(j).x, points.get(j).y);
                }
            }
            RectF rect = new RectF();
            // With exact set to true, the rectangle is the tight bounds of the outline points, and
            // the photo is fitted to it.
            path.computeBounds(rect, true);

            Resources resources = getResources();
            StickerPath stickerPath = new StickerPath(bitmap, resources);
            stickerPath.setBounds(rect);
            stickerPath.setImagePath(picturePath);
            stickerPath.setSelected(false);
            // The same 0-based slot index is stored on the image and passed to selectPlaceholder,
            // so the two stay matched.
            stickerPath.setPlaceholderIndex(choiceIndex - 1);
            stickerView.addPathImage(stickerPath);
            stickerView.placeImageInPath(getBaseContext(), rect, path);
            stickerView.selectPlaceholder(choiceIndex - 1);
        }
    }

    /**
     * Map point from bitmap coordinate to screen coordinate
     *
     * @param x
     * @param y
     * @param m bitmap to screen matrix
     * @return point in screen  {x,y}
     */
    private int[] mapPointToScreen(int x, int y, Matrix m) {
        float src[] = {x, y};
        float dst[] = new float[2];
        m.mapPoints(dst, src);
        // The float-to-int casts truncate toward zero, so 100.7 becomes 100.
        return new int[]{(int) dst[0], (int) dst[1]};
    }

    /**
     * Turns off the bottom bar's shifting mode by writing the support library's private
     * mShiftingMode field through reflection, then turns it off on each item view. If the field is
     * missing or cannot be written, the error is only logged and the bar keeps its default
     * behaviour.
     */
    class ShiftModeHelper {
        public void disableShiftMode(BottomNavigationView view) {
            android.support.design.internal.BottomNavigationMenuView menuView =
                    (android.support.design.internal.BottomNavigationMenuView) view.getChildAt(0);
            try {
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    android.support.design.internal.BottomNavigationItemView item = (android.support.design.internal
                            .BottomNavigationItemView) menuView.getChildAt
                            (i);
                    item.setShiftingMode(false);
                    // Reapplies each item's current checked state after its mode changes.
                    item.setChecked(item.getItemData().isChecked());
                }

            } catch (NoSuchFieldException e) {
                Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
            } catch (IllegalAccessException e) {
                Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
            }
        }
    }

    /**
     * Caches the screen size and the add icon that loadFrame passes to the view as placeholder
     * data. It also registers this activity for taps and button clicks. It must run before the
     * layout listener fires.
     */
    private void setupViews() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        screenSize = getScreenSize();
        addIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_add);
        stickerView = this.findViewById(R.id.sticker_view);
        stickerView.setOnTapListener(this);
        stickerView.setOnButtonClickListener(this);
    }

    private Point getScreenSize() {
        // These are pixel sizes for the current orientation, which onCreate has already requested.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Saves only when the view holds at least one image. The options menu checks the write
     * permission before calling this.
     */
    private void saveFrame() {
        if (stickerView.hasImages()) {
            hidePanels();
            new SaveTask(FrameScreen.this, stickerView.getOutputBitmap(),
                    FrameScreen.this)
                    .execute();
        } else {
            Toast.makeText(FrameScreen.this, "Please select an image for frame",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts feature uses for showAdIfLoaded. It is not saved, so it restarts at 0 with each new
     * instance.
     */
    int featureUseCount = 0;

    private void requestStoragePermission() {
        // When the system says a rationale should be shown, the request waits until the user
        // presses the snackbar action. Otherwise it is made at once. Both requests use code 0.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(rootLayout, R.string
                    .permission_rationale_write, Snackbar
                    .LENGTH_INDEFINITE).setAction(R.string.done, new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat
                            .requestPermissions(FrameScreen.this, new
                                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    private void openGallery() {
        // Request code 101 is handled in onActivityResult, which places the picked photo into the
        // slot saved in choiceIndex.
        startActivityForResult(new Intent(FrameScreen.this, GalleryActivity.class), 101);
    }

    public void setOverlay(int id, int choiceIndex) {
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), id);
        // Choosing the remove item clears the overlay instead of setting one.
        if (id == R.drawable.ic_remove) {
            stickerView.setOverlay(null);
        } else {
            stickerView.setOverlay(overlay);
        }
    }

    @Override
    public void onValuesChanged(int id, int mode, int position) {
        // The mode picks the action. 1 adds a drawable sticker, unless the remove item was chosen,
        // which only hides the panels. 2 sets an overlay. 3 applies a filter, using the picker
        // position as the filter mode. Any other mode is ignored. After an action the clear panel
        // is shown.
        switch (mode) {
            case 1:
                if (id == R.drawable.ic_remove) {
                    hidePanels();
                } else {
                    addImageSticker(id, position);
                    setLayerVisible(R.id.layoutClearBg);
                }

                break;
            case 2:
                setOverlay(id, position);
                setLayerVisible(R.id.layoutClearBg);
                break;
            case 3:
                applyFilter(id, position);
                setLayerVisible(R.id.layoutClearBg);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onFileReady(File file) {
        // Tells the media scanner about the new file so galleries can list it. Before KitKat, a
        // media-mounted broadcast for all of external storage is sent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment
                            .getExternalStorageDirectory())));

        }
        Intent intent = new Intent(FrameScreen.this, ShareActivity.class);
        // savedPath equals the path of file, because SaveTask sets it just before calling this
        // method.
        intent.putExtra("filePath", savedPath);
        intent.putExtra("type", frameType);
        startActivity(intent);
    }

    @Override
    public void onSelectionChanged(Object selectedItem, StickerEvents.SelectionInfo selectedInfo) {
        // A non-null selection marks that sticker as selected. A null selection clears the flag on
        // every StickerItem in the view. Items that are not StickerItem, such as path images, are
        // left untouched.
        if (selectedItem != null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (selectedItem instanceof StickerItem && !((StickerItem) selectedItem).isSelected()) {
                    ((StickerItem) selectedItem).setSelected(true);
                    stickerView.invalidate();
                }
            }

        } else {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof StickerItem) {
                    ((StickerItem) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    @Override
    public void onItemLongClick(final Object item, boolean isSticker) {
        // Only a sticker that is already selected gets the menu. Choosing its single Delete entry,
        // index 0, removes it from the view.
        if (isSticker && ((StickerItem) item).isSelected()) {
            final String[] items = {"Delete"};
            if (item != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FrameScreen.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            stickerView.removeImage((StickerItem) item);
                            stickerView.invalidate();
                        }
                    }
                });
                builder.create().show();
            }
        }
    }

    public void applyFilter(int filterId, int mode) {
        // Filters work on the whole composed output image, not on a single layer. Mode 0 sets the
        // unfiltered output, mode 1 runs the quick filter on the UI thread, and mode 2 runs the
        // slow filter in FilterTask. Any other mode does nothing.
        Bitmap currentBitmap = stickerView.getOutputBitmap();
        Bitmap scaledCurrentBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap
                .getWidth(), currentBitmap.getHeight(), false);
        Bitmap filteredBitmap = null;
        switch (mode) {
            case 0:
                stickerView.setFilter(currentBitmap);
                break;
            case 1:
                filteredBitmap = ImageFilters.applyQuickFilter(scaledCurrentBitmap);
                stickerView.setFilter(filteredBitmap);
                break;
            case 2:
                new FilterTask(mode).execute(scaledCurrentBitmap);
        }
    }

    /**
     * Runs the slow filter off the UI thread. A dialog that cannot be cancelled is shown in
     * onPreExecute and dismissed in onPostExecute, which then sets the result on the view.
     */
    class FilterTask extends AsyncTask<Bitmap, Void, Bitmap> {
        ProgressDialog dialog;
        int filterType;

        public FilterTask(int type) {
            filterType = type;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            bitmaps[0] = ImageFilters.applySlowFilter(bitmaps[0]);
            return bitmaps[0];
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            dialog.dismiss();
            stickerView.setFilter(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(FrameScreen.this);
            dialog.setMessage("Applying Filter...........");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Writes a bitmap to external storage as PNG in the background, then reports the result on the
     * UI thread. The context must be an Activity, because onPreExecute casts it for the progress
     * helper. On success it sets savedPath and calls listener.onFileReady. On failure it shows a
     * toast.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;
        private boolean saved;
        private Context context;
        private String filePath;
        private FileCallback listener;
        private ProgressDialogHelper progress;

        public SaveTask(Context context, Bitmap bitmap, FileCallback listener) {
            this.context = context;
            this.bitmap = bitmap;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // saved is written on the worker thread and read in onPostExecute. AsyncTask makes the
            // value visible there.
            saved = saveBitmap();
            return null;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialogHelper((Activity) context);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progress != null) {
                progress.dismiss();
            }
            if (saved) {
                savedPath = filePath;
                listener.onFileReady(new File(filePath));
            } else {
                Toast.makeText(context, "Saving Failed", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(aVoid);
        }

        /**
         * Returns false for any exception raised while opening or writing the file. In every case
         * the task's bitmap is recycled and its reference dropped afterwards.
         */
        public boolean saveBitmap() {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            File storageDirectory = new File(Environment.getExternalStorageDirectory() +
                    "/GanapatiFrames");
            String currentDateTimeString = "GanapatiFrames_";
            Calendar mCalendar = Calendar.getInstance();
            // The millisecond timestamp gives names such as GanapatiFrames_ followed by the
            // millis, so saves more than a millisecond apart do not overwrite each other.
            currentDateTimeString += mCalendar.getTimeInMillis();

            // have the object build the directory structure, if needed.
            if (!storageDirectory.exists()) {
                // The mkdirs result is not checked. If the folder is still missing, opening the
                // stream throws, and the catch below returns false.
                storageDirectory.mkdirs();
            }
            File file = new File(storageDirectory, currentDateTimeString + "." + ImageFormats
                    .pngFormat);
            try {
                filePath = file.getAbsolutePath();
                Log.i("Saved Path", filePath);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    // The stream is closed in finally, even when compress or flush throws.
                    fileOutputStream.close();
                }
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            return saved;
        }
    }

    @Override
    public void onEditText(Object selectedItem, boolean isSticker) {

        if (isSticker && ((StickerItem) selectedItem).isSelected()) {
            editedSticker = ((StickerItem) selectedItem);
            AddTextScreen.lastArtView = editedSticker.getTextArt();
            Intent intent = new Intent(FrameScreen.this, AddTextScreen.class);
            intent.putExtra(TextArtKeys.editModeKey, true);
            intent.putExtra(TextArtKeys.previewBgImageColorKey, getResources()
                    .getColor(R.color.white));
            intent.putExtra(TextArtKeys.previewTextColorKey, getResources()
                    .getColor(R.color.black));
            intent.putExtra(TextArtKeys.inputFieldBgColorKey, getResources()
                    .getColor(R.color.text_art_edit_text_bg));
            intent.putExtra(TextArtKeys.seekBarProgressKey, R.drawable.progress);
            intent.putExtra(TextArtKeys.seekBarThumbKey, R.drawable.thumb);
            intent.putExtra("type", frameType);
            startActivityForResult(intent, 102);
        }
    }

    @Override
    public void onChoiceSelected(int choiceIndex) {
        this.choiceIndex = choiceIndex;
        Log.v("choice", choiceIndex + " choice value ");
        // Free-hand drawing is turned off before the gallery opens.
        stickerView.setFreeHandDrawMode(false);
        openGallery();
    }

    protected void showHelpDialog(Context context) {
        // The dialog is kept in helpDialog so that the OK button can dismiss it. It is shown on
        // every onCreate.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(FrameScreen.this);
        builder.setTitle(" How to Use ");
        builder.setMessage(getResources().getString(R.string.help_screen));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                helpDialog.dismiss();
            }
        });
        helpDialog = builder.create();
        helpDialog.setCancelable(true);
        helpDialog.show();
    }

    private android.support.v7.app.AlertDialog helpDialog;

    /**
     * layoutClearBg shows the clear panel and hides the stickers panel. layoutStickers shows the
     * stickers panel and hides the clear panel.
     */
    public void setLayerVisible(int layoutId) {
        switch (layoutId) {
            case R.id.layoutClearBg:
                stickersLayout.setVisibility(View.GONE);
                clearBgLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutStickers:
                stickersLayout.setVisibility(View.VISIBLE);
                clearBgLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    void showAdIfLoaded() {
        // The interstitial is loaded on every Nth use, where N is read from a string resource.
        // With N = 3, it loads on the 3rd, 6th and later multiples. A value that is not a number
        // throws NumberFormatException, and 0 throws ArithmeticException.
        featureUseCount++;
        if (featureUseCount % Integer.parseInt(getString(R.string.feature_used_counter)) == 0) {
            loadInterstitialAd();
        }
    }

    public void hidePanels() {
        // The null checks let this run before the panels are found. isShown is false if any
        // ancestor is hidden too.
        if (clearBgLayout != null && clearBgLayout.isShown()) {
            clearBgLayout.setVisibility(View.GONE);
        }
        if (stickersLayout != null && stickersLayout.isShown()) {
            stickersLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1: // text sticker created

                        if (resultCode == FrameScreen.RESULT_OK
                                && null != data) {
                            String        picturePath        = data
                                    .getStringExtra("textimgurl");
                            if (picturePath != null) {
                                addStickerFromFile(picturePath);
                            }
                        }
                        break;
                    case 101:
                        if (resultCode == FrameScreen.RESULT_OK
                                && null != data) {
                            final String        picturePath = data
                                    .getStringExtra("imagefilepath");
                            if (picturePath != null) {
                                // The picked photo is decoded here, off the UI thread. It is put
                                // into the view only in onPostExecute, which runs back on the UI
                                // thread. The dialog cannot be cancelled, so nothing else can be
                                // done until the picture is placed.
                                new AsyncTask<String, Void, Bitmap>() {
                                    ProgressDialog dialog;

                                    @Override
                                    protected Bitmap doInBackground(String... strings) {
                                        return BitmapLoader.loadBitmap(FrameScreen.this,
                                                screenSize.x / 2, screenSize.y / 2, true, null,
                                                strings[0]);
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap bitmap) {
                                        addPathSticker(picturePath, bitmap);
                                        dialog.dismiss();
                                        stickerView.invalidate();
                                        setLayerVisible(R.id.layoutClearBg);
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        dialog = new ProgressDialog(FrameScreen.this);
                                        dialog.setMessage("Loading picture in frame");
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }
                                }.execute(picturePath);
                            }
                        }
                        break;
                    case 102:
                        if (resultCode == FrameScreen.RESULT_OK
                                && null != data) {
                            String        picturePath = data.getStringExtra("textimgurl");
                            if (picturePath != null) {
                                // The old sticker is removed before the new image is added, and
                                // the reference is then cleared. A later result with no sticker
                                // being edited therefore only adds a new one.
                                if(editedSticker != null){
                                    stickerView.removeImage(editedSticker);
                                }
                                addStickerFromFile(picturePath);
                                editedSticker = null;
                            }
                        }
                        break;
                }
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the same actions as the bottom bar, without the ad counter, plus the filter picker
     * with mode 3.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClearImage:
                stickerView.clearImages();
                loadFrame(frameInfo);
                hidePanels();
                break;
            case R.id.btnAddSticker:
                ItemPicker.show(FrameScreen.this, stickersLayout, FrameScreen.this, PickerType
                        .STICKER, 1);
                setLayerVisible(R.id.layoutStickers);
                break;
            case R.id.btnAddOverlay:
                if (frameType.equals("landscape")) {
                    ItemPicker.show(FrameScreen.this, stickersLayout, FrameScreen.this, PickerType
                            .LANDSCAPE_OVERLAY, 2);
                } else {
                    ItemPicker.show(FrameScreen.this, stickersLayout, FrameScreen.this, PickerType
                            .PORTRAIT_OVERLAY, 2);
                }
                setLayerVisible(R.id.layoutStickers);
                break;
            case R.id.btnAddFilter:
                ItemPicker.show(FrameScreen.this, stickersLayout, FrameScreen.this, PickerType
                        .FILTERS, 3);
                setLayerVisible(R.id.layoutStickers);
                break;
            case R.id.btnAddTxt:
                Intent intent = new Intent(FrameScreen.this, AddTextScreen.class);
                intent.putExtra(TextArtKeys.previewBgImageColorKey, getResources()
                        .getColor(R.color.white));
                intent.putExtra(TextArtKeys.previewTextColorKey, getResources()
                        .getColor(R.color.black));
                intent.putExtra(TextArtKeys.inputFieldBgColorKey, getResources()
                        .getColor(R.color.text_art_edit_text_bg));
                intent.putExtra(TextArtKeys.seekBarProgressKey, R.drawable.progress);
                intent.putExtra(TextArtKeys.seekBarThumbKey, R.drawable.thumb);

                intent.putExtra("type", frameType);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type extra is required. A missing value throws NullPointerException at equals.
        Intent intent = getIntent();
        frameType = intent.getStringExtra("type");
        if (frameType.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Window features have to be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_screen_new_landscape);
        rootLayout = findViewById(R.id.layout_frame_screen);
        clearBgLayout = findViewById(R.id.layoutClearBg);
        stickersLayout = findViewById(R.id.layoutStickers);
        setupViews();
        // The frame comes from the serializable extra stored under "imagefilepath". Without
        // extras, the static frameInfo keeps its earlier value.
        if (getIntent().getExtras() != null) {
            frameInfo = (FrameItem) getIntent().getSerializableExtra("imagefilepath");
        }
        if (frameInfo != null) {
            // getIdentifier returns 0 when no drawable has frameInfo.bgPath.
            frameResId = getResources().getIdentifier(frameInfo.bgPath, "drawable", getPackageName());
        }
        // Waits for the first layout so the view has a size before the frame is set and the slot
        // points are mapped.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layout passes do not reload the
                // frame and clear the placed photos.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerView.setFrame(BitmapFactory.decodeResource(getResources(), frameResId));
                loadFrame(frameInfo);
            }
        });
        BottomNavigationView navigation = findViewById(R.id.navigation);
        new ShiftModeHelper().disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(navListener);
        showHelpDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds the done action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_frame_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home goes up to the parent activity. Done asks for the write permission when it is
            // missing, and otherwise saves.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_done:
                if (ActivityCompat.checkSelfPermission(FrameScreen.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    saveFrame();
                }
        }
        return super.onOptionsItemSelected(item);
    }
}
