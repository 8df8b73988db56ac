/*
 * Hides the soft keyboard of the window that holds the fragment's focused view.
 */
package com.zensavo.mod.user.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public final class InputMethodUtils {

    private InputMethodUtils() {
    }

    public static void hideSoftKeyboard(Fragment fragment) {
        Activity activity = fragment.getActivity();
        // A detached fragment, or an activity with no focused view, leaves the keyboard as it is.
        View focus = activity != null ? activity.getCurrentFocus() : null;
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
