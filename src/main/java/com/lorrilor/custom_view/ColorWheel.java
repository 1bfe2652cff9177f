package com.lorrilor.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrilor.custom_callback.Angle_Callback;
import com.lorrilor.value.Pattle_RGB;

import java.util.Arrays;

/**
 * Hue wheel drawn from Pattle_RGB. The angle (0..359, an index into the palette) runs clockwise
 * from 3 o'clock, the direction SweepGradient draws in. The marker sits on a ring of radius
 * width/3.25, as on the manual screen.
 */
public class ColorWheel extends View {

    private Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Angle_Callback callback;
    /**
     * Keep this in 0..359, because onDraw uses it as an index into pattle_rgb. setAngle does not
     * check the range.
     */
    private int angle;
    private int red, green;

    public ColorWheel(Context context) {
        super(context);
    }

    public ColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Angle_Callback callback) {
        this.callback = callback;
    }

    /**
     * Only moves the marker; the callback is not called.
     */
    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * red and green are the 0..4095 boosts; they are added to the marker colour.
     */
    public void setRG(int red, int green) {
        this.red = red;
        this.green = green;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // One colour per degree, closed back to angle 0.
        int[] colors = Arrays.copyOf(Pattle_RGB.pattle_rgb, 361);
        colors[360] = Pattle_RGB.pattle_rgb[0];
        wheelPaint.setShader(new SweepGradient(w / 2f, h / 2f, colors, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x0 = getWidth() / 2f;
        float y0 = getHeight() / 2f;
        // The radius is the smaller half-side, so the wheel fits a view that is not square.
        canvas.drawCircle(x0, y0, Math.min(x0, y0), wheelPaint);

        // For a view 650 px wide, the marker ring has a radius of 200 px.
        double ring = getWidth() / 3.25;
        float x = (float) (x0 + ring * Math.cos(Math.toRadians(angle)));
        float y = (float) (y0 + ring * Math.sin(Math.toRadians(angle)));
        int c = Pattle_RGB.pattle_rgb[angle];
        markerPaint.setStyle(Paint.Style.FILL);
        // A boost of 4095 adds 255 and a boost of 2048 adds 127 (integer division). Each channel
        // is capped at 255.
        markerPaint.setColor(Color.rgb(Math.min(255, Color.red(c) + red * 255 / 4095),
                Math.min(255, Color.green(c) + green * 255 / 4095), Color.blue(c)));
        canvas.drawCircle(x, y, getWidth() / 20f, markerPaint);
        markerPaint.setStyle(Paint.Style.STROKE);
        // For a view 320 px wide, the outline is 3 px.
        markerPaint.setStrokeWidth(getWidth() / 160f + 1);
        markerPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, getWidth() / 20f, markerPaint);
    }

    /**
     * Touches outside the wheel are consumed but ignored. A press inside keeps the parent scroll
     * view from taking the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // CANCEL is skipped so that the last angle stays.
        if (event.getAction() != MotionEvent.ACTION_CANCEL
                && Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 2f) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // atan2 gives -180..180 degrees. Adding 360 and taking % 360 maps this to 0..359, so a
            // touch straight above the centre gives 270.
            angle = ((int) Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
            invalidate();
            // This is called for DOWN, MOVE and UP inside the wheel, so setCallback must come
            // before the first touch.
            callback.onRequestComplete(angle, true);
        }
        return true;
    }
}
