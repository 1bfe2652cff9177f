/*
 * A TextView whose constructors each load fonts/RobotoCondensed-Regular.ttf from the app assets
 * and set it as the typeface. The font therefore applies whether the view is made in code or
 * inflated from XML, with or without a default style. Every instance creates its own Typeface from
 * the asset.
 */
package com.lorrilor.custom_view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view drawn with the regular RobotoCondensed asset font.
 */
public class RegularTextView extends AppCompatTextView {

    public RegularTextView(Context context) {
        super(context);
        // createFromAsset throws if the asset is missing, so the font file has to ship under
        // assets/fonts.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        setTypeface(tf);
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        setTypeface(tf);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        setTypeface(tf);
    }
}
