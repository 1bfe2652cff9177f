package com.lorrilor.custom_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Replaces the Typeface static field of that name (e.g. "SERIF") with the asset font, so themes
     * asking for that typeface get the asset font. Any failure leaves the system font in place.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String assetFontPath) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), assetFontPath);
            // The name must be an exact static field name of Typeface, such as "SERIF" or
            // "MONOSPACE".
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            // The target is null because the field is static.
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not set custom font " + assetFontPath + " instead of " + defaultFontNameToOverride);
        }
    }
}
