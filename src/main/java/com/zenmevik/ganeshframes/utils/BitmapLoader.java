/*
 * Decodes a file in three steps. A bounds-only decode gives the size, a sampled decode cuts it
 * down by a power of two, and then exact scaling and an EXIF turn bring it to the final size and
 * orientation. The scale is worked out on the turned size but applied to the file's own size
 * before the turn. Each step that makes a new bitmap recycles the previous one.
 */
package com.zenmevik.ganeshframes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes a picture file no larger than the given bounds, upright as its EXIF orientation says.
 */
public class BitmapLoader {

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private BitmapLoader() {
    }

    /**
     * Loads the file upright. A bound of 0 leaves that side unlimited, so 0 and 0 keep the
     * picture's own size.
     */
    public static Bitmap loadBitmap(Context context, String path, int maxWidth, int maxHeight) {
        return loadBitmap(context, maxWidth, maxHeight, true, null, path);
    }

    /**
     * Decodes the file at path so that it fits inside maxWidth x maxHeight (keeping its aspect;
     * a bound of 0 leaves that side unlimited and nothing is ever enlarged). With rotate the
     * picture is turned as its EXIF orientation says, and the bounds apply to the turned picture.
     * A null config decodes in the default ARGB_8888. Returns null when the file cannot be
     * decoded.
     */
    public static Bitmap loadBitmap(Context context, int maxWidth, int maxHeight, boolean rotate,
                                    Bitmap.Config config, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int fileWidth = options.outWidth;
        int fileHeight = options.outHeight;
        // A turn of 90 or 270 degrees swaps the picture's width and height, so the bounds are
        // checked against the swapped sizes.
        int degrees = rotate ? getExifRotation(path) : 0;
        int width = degrees % 180 == 0 ? options.outWidth : options.outHeight;
        int height = degrees % 180 == 0 ? options.outHeight : options.outWidth;

        float scale = 1f;
        // The smaller of the two ratios wins, so both bounds hold. For example, 4000 x 3000 in
        // 1000 x 1000 gives 0.25 from the width and 0.33 from the height, so 0.25.
        if (maxWidth > 0 && width > maxWidth) {
            scale = maxWidth / (float) width;
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, maxHeight / (float) height);
        }
        // Powers of two are decoded cheaply; the rest of the scaling is done below.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubling stops while the sampled picture is still at least the target size. At scale
        // 0.25 it goes 1, 2, 4 and stops, so 4000 x 3000 decodes as 1000 x 750; a scale of 1
        // leaves it at 1.
        while (options.inSampleSize * 2 * scale <= 1f) {
            options.inSampleSize *= 2;
        }
        if (config != null) {
            options.inPreferredConfig = config;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // This also covers a file whose bounds could not be read, since its full decode fails too.
        if (bitmap == null) {
            return null;
        }

        // The rest of the scaling goes to whole pixel sizes, so that no edge pixel is left
        // partly covered (and so translucent).
        if (scale < 1f) {
            // The target sizes come from the file's size, not the sampled bitmap's, so the result
            // is the exact target whatever sample size was used, and at least 1 pixel each way.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(fileWidth * scale)),
                    Math.max(1, Math.round(fileHeight * scale)), true);
            // When the call hands back the source unchanged, recycling it would destroy the
            // result, hence the check.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            // The turn comes last, so it works on the already reduced picture.
            matrix.postRotate(degrees);
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        return bitmap;
    }

    /**
     * The clockwise turn in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks
     * for; 0 when it has none or cannot be read.
     */
    private static int getExifRotation(String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return 0;
        }
        // Mirrored orientations fall through to 0, so such pictures are neither turned nor
        // flipped.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
