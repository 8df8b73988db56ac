/*
 * Stand-in for the Batch push SDK (com.batch.android:batch-sdk, not served here): the SDK configuration.
 */
package com.batch.android;

public final class Config {
    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
