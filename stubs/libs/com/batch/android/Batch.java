/*
 * Stand-in for the Batch push SDK (com.batch.android:batch-sdk, not served here; the real one registers for
 * push with Batch's servers). It keeps the configuration, the push look and the user data, and keeps the
 * opt-out in the app's preferences, as the real SDK persists it; nothing is sent.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class Batch {
    private static final String PREFS = "batch_stand_in";
    private static final String KEY_OPTED_OUT = "opted_out";

    static Config config;
    static Activity startedActivity;

    private Batch() {
    }

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    public static void optIn(Context context) {
        prefs(context).edit().putBoolean(KEY_OPTED_OUT, false).apply();
    }

    public static void optOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPTED_OUT, true).apply();
    }

    public static boolean isOptedOut(Context context) {
        return prefs(context).getBoolean(KEY_OPTED_OUT, false);
    }

    public static void onStart(Activity activity) {
        startedActivity = activity;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static final class Push {
        static int smallIconResourceId;
        static int notificationsColor;

        private Push() {
        }

        public static void setSmallIconResourceId(int iconResId) {
            smallIconResourceId = iconResId;
        }

        public static void setNotificationsColor(int argbColor) {
            notificationsColor = argbColor;
        }
    }

    public static final class User {
        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }
    }
}
