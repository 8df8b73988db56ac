/*
 * Builds a Material Snackbar on a view from either a string resource or plain text, without
 * showing it; callers call show themselves.
 */
package com.zensavo.moduser.ui.view;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class WidgetUtils {

    private WidgetUtils() {
    }

    public static Snackbar createSnackbar(View view, int textResId, int duration) {
        return Snackbar.make(view, textResId, duration);
    }

    public static Snackbar createSnackbar(View view, String text, int duration) {
        return Snackbar.make(view, text, duration);
    }
}
