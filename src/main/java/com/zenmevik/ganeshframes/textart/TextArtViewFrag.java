/*
 * Measures and draws itself in one of two modes chosen by curvingAngle. At 0, both onMeasure and
 * onDraw hand over to TextView; otherwise the text is laid along a circle whose radius makes the
 * arc exactly as long as the text. The helper methods derive that radius and the arc's bounding
 * box from the paint and the angle, and both onMeasure and onDraw use them, so the size asked for
 * and the drawing agree. setCurvingAngle requests layout and drawing again, since both depend on
 * the angle. The other fields are stored values that do not affect drawing.
 */
package com.zenmevik.ganeshframes.textart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text art preview. With a curving angle of 0 it is a plain TextView; otherwise its text is
 * drawn on one line along the top of a circular arc spanning that many degrees (up to 360), and the
 * view is sized to hold the arc, or the arc is drawn scaled down when the view is given less room.
 * It also keeps the settings a later edit restores.
 */
public class TextArtViewFrag extends TextView {

    private int curvingAngle;
    private int curveseekbarvalue;
    private int textSizeSeekBarValue;
    private int selectedFontPosition;
    private int selectedStylePosition;
    private int mShadowColor;

    /**
     * Reused on every draw, so onDraw creates no new path or rectangle.
     */
    private final Path arcPath = new Path();
    private final RectF arcOval = new RectF();

    public TextArtViewFrag(Context context) {
        super(context);
    }

    public TextArtViewFrag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextArtViewFrag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width of the text on one line, in pixels.
     */
    private float textWidth() {
        // Empty text would measure 0 and give a zero radius; the floor of 1 pixel keeps the arc
        // sizes above zero.
        return Math.max(1f, getPaint().measureText(getText().toString()));
    }

    /**
     * Radius of the arc whose length equals the text width.
     */
    private float arcRadius() {
        // Arc length is the radius times the angle in radians, so text 314 px wide on 180 degrees
        // (π radians) gets a radius of about 100 px. This is reached only with a non-zero angle,
        // since 0 would divide by zero.
        return (float) (textWidth() / Math.toRadians(curvingAngle));
    }

    /**
     * Height of one line of text, kept free on each side of the arc.
     */
    private float lineHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Width of the arc with a line of text free on each side, padding left out.
     */
    private float arcWidth() {
        float r = arcRadius();
        double half = Math.toRadians(curvingAngle / 2.0);
        // From 180 degrees on, the arc reaches both sides of the circle, so its width is the full
        // diameter. Below that it is the chord, 2r sin(angle/2): 90 degrees at r 100 gives about
        // 141.
        return (curvingAngle >= 180 ? 2 * r : (float) (2 * r * Math.sin(half))) + 2 * lineHeight();
    }

    /**
     * Height of the arc with a line of text free above and below it, padding left out.
     */
    private float arcHeight() {
        double half = Math.toRadians(curvingAngle / 2.0);
        // The arc's lowest point lies r(1 - cos(angle/2)) below the circle's top: 90 degrees at r
        // 100 gives about 29, 180 gives r and 360 gives 2r.
        return (float) (arcRadius() * (1 - Math.cos(half))) + 2 * lineHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (curvingAngle == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = (int) Math.ceil(arcWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(arcHeight()) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets the parent's limits win over the wanted size. When they cut it, onDraw
        // scales the arc down instead of clipping it.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curvingAngle == 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // TextView's own drawing, which would set the colour and drawable state, is skipped in
        // this branch, so they are set on the paint here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        float r = arcRadius();
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // cx centres the circle horizontally, and its top sits one line below the top padding,
        // matching the free line that arcHeight allows above the arc.
        float cy = getPaddingTop() + lineHeight() + r;
        arcOval.set(cx - r, cy - r, cx + r, cy + r);
        arcPath.reset();
        // 270 degrees is the top of the circle; the arc runs clockwise so the text reads left to
        // right on its outer side.
        arcPath.addArc(arcOval, 270 - curvingAngle / 2f, curvingAngle);
        // A view given less room than the arc needs draws it scaled down to fit, whole.
        float scale = Math.min(1f, Math.min(
                (getWidth() - getPaddingLeft() - getPaddingRight()) / arcWidth(),
                (getHeight() - getPaddingTop() - getPaddingBottom()) / arcHeight()));
        canvas.save();
        // Scaling about the top centre keeps the arc centred and against the top padding as it
        // shrinks.
        canvas.scale(scale, scale, cx, getPaddingTop());
        Paint.Align align = paint.getTextAlign();
        // drawTextOnPath begins the text at the path's start only with left alignment. The paint
        // is shared with TextView, so its alignment is put back afterwards.
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawTextOnPath(getText().toString(), arcPath, 0, 0, paint);
        paint.setTextAlign(align);
        canvas.restore();
    }

    public int getCurvingAngle() {
        return curvingAngle;
    }

    /**
     * Sets the arc's angle in degrees (0 draws straight) and lays the view out again.
     */
    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
        requestLayout();
        invalidate();
    }

    public int getCurveseekbarvalue() {
        return curveseekbarvalue;
    }

    public void setCurveseekbarvalue(int curveseekbarvalue) {
        this.curveseekbarvalue = curveseekbarvalue;
    }

    public int getTextSizeSeekBarValue() {
        return textSizeSeekBarValue;
    }

    public void setTextSizeSeekBarValue(int textSizeSeekBarValue) {
        this.textSizeSeekBarValue = textSizeSeekBarValue;
    }

    public int getSelectedFontPosition() {
        return selectedFontPosition;
    }

    public void setSelectedFontPosition(int selectedFontPosition) {
        this.selectedFontPosition = selectedFontPosition;
    }

    public int getSelectedStylePosition() {
        return selectedStylePosition;
    }

    public void setSelectedStylePosition(int selectedStylePosition) {
        this.selectedStylePosition = selectedStylePosition;
    }

    public int getmShadowColor() {
        return mShadowColor;
    }

    public void setmShadowColor(int mShadowColor) {
        this.mShadowColor = mShadowColor;
    }
}
