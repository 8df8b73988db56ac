/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here; the real one
 * uploads crash reports to Google). It keeps the custom keys, writes logs and recorded exceptions to the
 * Android log while collection is on, and uploads nothing.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, Object> customKeys = new LinkedHashMap<>();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "non-fatal " + customKeys, throwable);
        }
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, boolean value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, int value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, float value) {
        customKeys.put(key, value);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
