/*
 * A NumberPicker that restyles the EditText children it is given, with a condensed font from the
 * app's assets and a 14dp text size. Each addView override first lets the superclass add the child
 * and then passes it to updateView; children of other types are left as they are. The font is
 * loaded in every constructor, and two addView overloads load it again while it is still null. The
 * NumberPicker superclass constructor can add children before this subclass's constructor body
 * runs and sets the field.
 */
package com.lorrilor.custom_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class MyNumberPick extends NumberPicker {
    private Typeface tfs;
    private Context context;

    public MyNumberPick(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Skips the reload when an addView call made during super() has already set the font.
        if(tfs == null) {
            tfs = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }
    }

    public MyNumberPick(Context context) {
        super(context);
        this.context = context;
        if(tfs == null) {
            tfs = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }
    }

    public MyNumberPick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if(tfs == null) {
            tfs = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if(tfs == null) {
            tfs = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if(tfs == null) {
            tfs = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // Unlike the other overloads, this one relies on tfs having been set already.
        updateView(child);
    }

    /**
     * Updates a given view with the correct typeface for this type of widget
     */
    private void updateView(View view) {
        if(view instanceof EditText){
            ((EditText) view).setTypeface(tfs);
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }
    }

}
