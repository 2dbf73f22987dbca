/*
 * Pairs a path with the paint to draw it plus a width and height; only the path and paint can be
 * read back.
 */
package com.zenmevik.ganeshframes.sticker;

import android.graphics.Paint;
import android.graphics.Path;

public class PaintedPath {
	private Path path ;
	private Paint paint;
	private int width , height;
	
	public PaintedPath(Path pth, int width, int height, Paint paint) {
		this.path = pth;
		this.width = width;
		this.paint = paint;
		this.height = height;
	}

	public Path getPath() {
		return path;
	}

	public Paint getPaint() {
		return paint;
	}
}
