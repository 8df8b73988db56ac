package com.zensavo.modchartev2;

import android.content.Context;
import android.util.TypedValue;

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
     * resource or hold the colour itself
     */
    public static int getColor(Context context, @AttrRes int colorAttr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(colorAttr, value, true)) {
            throw new IllegalArgumentException("The theme has no colour for attribute " + colorAttr);
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
