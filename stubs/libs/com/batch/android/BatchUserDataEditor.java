/*
 * Stand-in for the Batch push SDK (com.batch.android:batch-sdk, not served here): edits the user data, kept
 * in memory once saved.
 */
package com.batch.android;

import java.util.HashMap;
import java.util.Map;

public class BatchUserDataEditor {
    static final Map<String, String> SAVED = new HashMap<>();
    private final Map<String, String> pending = new HashMap<>();

    BatchUserDataEditor() {
    }

    public BatchUserDataEditor setIdentifier(String identifier) {
        pending.put("identifier", identifier);
        return this;
    }

    public BatchUserDataEditor setLanguage(String language) {
        pending.put("language", language);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        pending.put("attribute." + key, value);
        return this;
    }

    public void save() {
        synchronized (SAVED) {
            SAVED.putAll(pending);
        }
    }
}
