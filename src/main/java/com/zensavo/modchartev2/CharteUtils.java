package com.zensavo.modchartev2;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.annotation.AttrRes;
import androidx.core.content.ContextCompat;

/**
 * Reads the colours of the app's charter (its theme attributes).
 */
public final class CharteUtils {

    private CharteUtils() {
    }

    /**
     * @return the colour the context's theme gives to the attribute, which may name a colour
     * resource or hold the colour itself; a context without the charter (the application's own
     * context) reads it from the application's theme
     */
    public static int getColor(Context context, @AttrRes int colorAttr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(colorAttr, value, true)) {
            new ContextThemeWrapper(context, context.getApplicationInfo().theme).getTheme()
                    .resolveAttribute(colorAttr, value, true);
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
