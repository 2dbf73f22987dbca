/*
 * Turns a bitmap into a greyscale or a sepia copy. The quick path draws the source once through a
 * zero-saturation colour filter. The slow path reads all pixels into an array, remaps each pixel's
 * colour channels and writes them into a new bitmap. Neither path changes the source.
 */
package com.zenmevik.ganeshframes.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The editor's two filters. Both return a new bitmap of the input's size and keep each pixel's
 * alpha.
 */
public class ImageFilters {

    /**
     * Greyscale in one canvas pass through a colour matrix.
     */
    public static Bitmap applyQuickFilter(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives all three output channels the same weighted mix of red, green and
        // blue, so r = g = b while alpha passes through.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /**
     * Sepia, computed pixel by pixel.
     */
    public static Bitmap applySlowFilter(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            // Every coefficient is positive, so only the top needs clamping: white (255, 255, 255)
            // gives 344, 306 and 238, stored as 255, 255, 238. Each red coefficient exceeds the
            // green one, which exceeds the blue one, so sr ≥ sg ≥ sb for any pixel.
            int sr = Math.min(255, (int) (0.393 * r + 0.769 * g + 0.189 * b));
            int sg = Math.min(255, (int) (0.349 * r + 0.686 * g + 0.168 * b));
            int sb = Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b));
            // The original alpha byte is kept and the three new channels fill the lower 24 bits.
            pixels[i] = (p & 0xff000000) | (sr << 16) | (sg << 8) | sb;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
