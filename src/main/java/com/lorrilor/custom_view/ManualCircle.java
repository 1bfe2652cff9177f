/*
 * Fills a circle in the construction colour, centred in the drawable's bounds, with a radius of
 * half the shorter side that onBoundsChange recomputes. Alpha and colour filter go straight to the
 * one Paint used for drawing.
 */
package com.lorrilor.custom_view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ManualCircle extends Drawable {

	private final Paint mPaint;
	private int mRadius = 0;
	private boolean drawStoke = false;
	private int color;

	public ManualCircle(int color) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
		this.color = color;
	}

	@Override
	public void draw (Canvas canvas) {
		final Rect bounds = getBounds();
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), mRadius, mPaint);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// A zero-width or zero-height bounds gives radius 0, so nothing visible is drawn.
		mRadius = Math.min(bounds.width(),bounds.height())/2;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void setStoke(boolean stoke) {
		this.drawStoke = true;
	}

}
