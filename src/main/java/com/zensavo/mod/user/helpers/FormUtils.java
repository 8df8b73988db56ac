/*
 * Checks sign-in form input: the email format and whether both mandatory fields are filled.
 */
package com.zensavo.mod.user.helpers;

import android.text.TextUtils;
import android.util.Patterns;

public final class FormUtils {

    private FormUtils() {
    }

    /**
     * The empty check comes first and also covers null, so the matcher never sees null.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isMandatoryFieldsCompleted(boolean isEmailValid, String password) {
        return isEmailValid && !TextUtils.isEmpty(password);
    }
}
