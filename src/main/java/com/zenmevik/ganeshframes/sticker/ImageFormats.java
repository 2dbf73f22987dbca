/*
 * Exposes the PNG compress format's name as a shared string constant.
 */
package com.zenmevik.ganeshframes.sticker;

import android.graphics.Bitmap;

public class ImageFormats {
	
	public final static String pngFormat = Bitmap.CompressFormat.PNG.toString();
	
}
