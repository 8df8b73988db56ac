package com.zensavo.modappfeedback.utils;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

/**
 * The feedback module's counters and answers, kept with Hawk.
 */
public final class PrefHelper {

    private PrefHelper() {
    }

    /**
     * Builds Hawk at most once per process; the other modules reuse it.
     */
    public static void init(Context context) {
        if (!Hawk.isBuilt()) {
            Hawk.init(context).build();
        }
    }

    /**
     * @return the stored value, or null when the key was never saved
     */
    public static Integer getIntegerFromPref(String key) {
        return Hawk.get(key);
    }

    public static void saveIntegerToPref(String key, int value) {
        Hawk.put(key, value);
    }

    /**
     * @return the stored value, or null when the key was never saved
     */
    public static String getStringFromPref(String key) {
        return Hawk.get(key);
    }

    public static void saveStringToPref(String key, String value) {
        Hawk.put(key, value);
    }

    public static void removeFromPref(String key) {
        Hawk.delete(key);
    }
}
