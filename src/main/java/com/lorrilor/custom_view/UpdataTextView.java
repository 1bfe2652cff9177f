/*
 * A plain View that redraws the intensity of a program on every draw once SetProgramID has set an
 * ID other than -1. It asks the shared Func for the program's status at the current minute of the
 * day and draws the intensity as a percentage at the top-left, using a default Paint.
 */
package com.lorrilor.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorrilor.datastruct.ProgramStatus;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

public class UpdataTextView extends View {

    ProgramStatus programStatus;
    Func mFunc;
    int ProgramID=-1;
    Context context;
    Paint mPain;
    public UpdataTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mFunc = FuncManager.getInstance().getFunc(context);
        mPain = new Paint();
    }
    public void SetProgramID(int ProgramID) {
        // Only stores the ID; the text changes on the next onDraw, which this call does not
        // request.
        this.ProgramID =ProgramID;
    }
    @Override
    protected void onDraw(Canvas canvas) {

        if(ProgramID !=-1){
            // 要顯示的值
            programStatus  = mFunc.getNowProgramStatus(context,ProgramID,mFunc.getMinute_of_day());
            if (programStatus == null) return;
            // The baseline sits one ascent below the top edge, so the glyphs start at the top.
            canvas.drawText(  mFunc.getIntensityPercent(programStatus.getIntensity()) + "%", 0, -mPain.ascent(), mPain );
        }
    }
}
