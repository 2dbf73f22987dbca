/*
 * Holds one bitmap placed at an origin point. It is drawn centred on the origin at natural size
 * with anti-aliasing, while contains tests bounds that reach a full bitmap width and height out on
 * every side. matrix is a plain translation to those bounds' top-left corner, and the other public
 * fields are only stored here.
 */
package com.zenmevik.ganeshframes.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapSticker{
	
	public Bitmap bitmap;
	public RectF bounds = new RectF();
	public Matrix matrix = new Matrix();
	public Matrix displayMatrix = new Matrix();
	public float left,top,right,bottom,drawX,drawY;
	public float originX,originY;
	
	public float scale = 1;
	public Boolean selected = false;
	public int rotation = 0 ;
	public int flipCount = 0 ;
	public boolean visible= false;
	
	private Paint paint = new Paint();

	public BitmapSticker(Bitmap bitmap, float originX, float originY ) {
		this.bitmap = bitmap;
		this.originX = originX;
		this.originY = originY;
		// For a 100×60 bitmap at origin (200, 200), bounds are (100, 140, 300, 260) but drawing
		// starts at (150, 170).
		left = originX - bitmap.getWidth();
		top = originY - bitmap.getHeight();
		right = originX + bitmap.getWidth();
		bottom = originY + bitmap.getHeight();
		bounds.set(left,top,right,bottom);
		drawX = originX - bitmap.getWidth()/2f ;
		drawY = originY - bitmap.getHeight()/2f ;
		updateMatrix();
	}
	public Boolean contains(float x,float y)
	{
		if(bounds.contains(x, y)) return true;
		return false;
	}
	public void updateMatrix()
	{
		matrix.reset();
		matrix.postTranslate(left, top);
	}
	public void draw(Canvas canvas) {
		paint.setAntiAlias(true);
		canvas.save();
		canvas.drawBitmap(bitmap, drawX,drawY,paint);
		canvas.restore();
	}
}
