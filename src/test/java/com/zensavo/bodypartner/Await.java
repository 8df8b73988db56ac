package com.zensavo.bodypartner;

import android.os.Looper;

import androidx.annotation.NonNull;

import java.time.Duration;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper run, as time passes on a device, while the network answers on other
 * threads, until the app reaches what a test waits for.
 */
public final class Await {

    private Await() {
    }

    /** The first non-null, non-false value of the condition, within 60 s (the app's delayed syncs queue on one executor). */
    @NonNull
    public static <T> T until(Supplier<T> condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("not reached in time");
    }
}
