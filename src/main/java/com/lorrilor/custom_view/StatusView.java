/*
 * A text view that shows a program's current intensity as a percentage and tints linked views with
 * the palette colour of the program's current state. SetProgramID stores the ID and posts work to
 * the handler made in init, so the update runs on the thread that created the view. There it asks
 * the shared Func for the status at the current minute of the day, sets the text, and picks the
 * right or left angle as the palette index. The optional ImageView gets that colour at 40% of its
 * alpha. The optional pic3 label gets it almost opaque, with a contrasting text colour. Each must
 * be attached through its setter before SetProgramID runs to be updated.
 */
package com.lorrilor.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilor.datastruct.ProgramStatus;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Pattle_RGB;

public class StatusView extends AppCompatTextView {

    ProgramStatus programStatus;
    Func mFunc;
    int ProgramID=-1;
    Context context;
    Paint mPaint;
    Handler handler;
    ImageView imageView;
    TextView pic3,CounterView;

    public StatusView(Context context) {
        super(context);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        setTypeface(tf);
        init(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        setTypeface(tf);
        init(context);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        setTypeface(tf);
        init(context);
    }

    public void SetProgramID(final int ProgramID) {
        this.ProgramID =ProgramID;

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int Minute_Of_Day = mFunc.getMinute_of_day();
                    programStatus = mFunc.getNowProgramStatus(context, ProgramID, Minute_Of_Day);
                    StatusView.this.setText(  mFunc.getIntensityPercent(programStatus.getIntensity()) + "%");
                    int angle = 0;
                    // A part of 0.6 takes the right angle; 0.5 or less takes the left.
                    if (programStatus.getPart() > 0.5) {
                        //　顯示後面顏色
                        angle = programStatus.getRightAngle();
                    } else {
                        //　顯示前面顏色
                        angle = programStatus.getLeftAngle();
                    }
                    if (imageView != null) {
                        int r = Color.red(Pattle_RGB.pattle_rgb[angle]);
                        int g = Color.green(Pattle_RGB.pattle_rgb[angle]);
                        int b = Color.blue(Pattle_RGB.pattle_rgb[angle]);
                        int aAlpha = Color.alpha(Pattle_RGB.pattle_rgb[angle]);
                        // An opaque palette entry with alpha 255 becomes 102, since 255 * 0.4 is
                        // 102.0 before the cast.
                        int alpha = (int)(aAlpha*0.4);
                        // A background of another type throws here, and the catch below drops the
                        // rest of the update, including pic3.
                        GradientDrawable gradientDrawable = (GradientDrawable) imageView.getBackground();
                        gradientDrawable.setColor(Color.argb(alpha,r,g,b));
                        imageView.postInvalidate();
                    }

                    if(pic3 != null) {
                        initPic3(angle);
                    }
                } catch(Exception e) {
                    return;
                }
            }
        });
    }

    private void initPic3(int angle) {
        int color = Pattle_RGB.pattle_rgb[angle];
        // Keeps the palette RGB and replaces its alpha with 0xf4, that is 244 of 255.
        int alpha =0xf4000000;
        int baseColor = color & 0xffffff;
        GradientDrawable gradientDrawable = (GradientDrawable) pic3.getBackground();
        gradientDrawable.setColor(alpha | baseColor);
        // Angles strictly between 90 and 150 get a grey outline and black text; all others get a
        // zero-colour stroke and white text.
        if (angle > 90 && angle < 150) {
            gradientDrawable.setStroke(1, Color.parseColor("#CCCCCC"));
            pic3.setTextColor(Color.BLACK);
        }
        else {
            gradientDrawable.setStroke(1, 0);
            pic3.setTextColor(Color.WHITE);
        }
    }

    public void setPic3(TextView pic3) {
        this.pic3 = pic3;
    }

    public void setCounterImage(TextView CounterView) {
        this.CounterView = CounterView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    private void init(Context context) {
        this.context = context;
        mFunc = FuncManager.getInstance().getFunc(context);
        mPaint = new Paint();
        handler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
