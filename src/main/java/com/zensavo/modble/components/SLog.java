package com.zensavo.modble.components;

import timber.log.Timber;

/**
 * Logs of the BLE module, under one tag.
 */
public final class SLog {

    private static final String TAG = "GSBle";

    private SLog() {
    }

    public static void ble(String message) {
        Timber.tag(TAG).d(message);
    }

    public static void e(String message) {
        Timber.tag(TAG).e(message);
    }
}
