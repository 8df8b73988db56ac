package com.zensavo.modappfeedback.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawables in the colours of the app theme.
 */
public final class CharteUtils {

    private CharteUtils() {
    }

    /**
     * @return a copy of the drawable tinted with the theme colour that the attribute names
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes, @AttrRes int colorAttr) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, com.zensavo.modchartev2.CharteUtils.getColor(context, colorAttr));
        return drawable;
    }
}
