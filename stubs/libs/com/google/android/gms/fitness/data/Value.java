/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here): the value of a
 * data point's field.
 */
package com.google.android.gms.fitness.data;

public final class Value {
    private boolean set;
    private float value;

    Value() {
    }

    public float asFloat() {
        if (!set) {
            throw new IllegalStateException("Value is not set");
        }
        return value;
    }

    public void setFloat(float value) {
        this.value = value;
        set = true;
    }

    boolean isSet() {
        return set;
    }
}
