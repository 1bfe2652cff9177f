/*
 * Draws a filled circle centred in the drawable's bounds. Its radius is half the shorter side and
 * is recomputed whenever the bounds change. When the stroke flag is set, draw first strokes a grey
 * outline one pixel inside the edge, then fills a circle two pixels inside it in the construction
 * colour; otherwise it fills the full radius.
 */
package com.lorrilor.custom_view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GroupCircle extends Drawable {

	private final Paint mPaint;
	private int mRadius = 0;
	/**
	 * Set only through setStoke and read on each draw.
	 */
	private boolean drawStoke = false;
	private int color;

	public GroupCircle(int color) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
		this.color = color;
	}

	@Override
	public void draw (Canvas canvas) {
		final Rect bounds = getBounds();
		if(drawStoke){
			// setColor replaces the alpha, so the alpha set through setAlpha is put back after each.
			int alpha = mPaint.getAlpha();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.parseColor("#CCCCCC"));
			mPaint.setAlpha(alpha);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), mRadius-1, mPaint);
			mPaint.setColor(color);
			mPaint.setAlpha(alpha);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), mRadius-2, mPaint);
		}else {
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), mRadius, mPaint);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Integer division: a 101x60 bounds gives radius 30.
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
		this.drawStoke = stoke;
	}

}
