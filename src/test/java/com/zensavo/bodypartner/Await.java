package com.zensavo.bodypartner;

import android.os.Looper;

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

    /** The first non-null, non-false value of the condition, within 30 s. */
    public static <T> T until(Supplier<T> condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("not reached in time");
    }
}
