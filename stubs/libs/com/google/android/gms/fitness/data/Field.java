/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here): a field of a data
 * type, with the range of values a data point may hold.
 */
package com.google.android.gms.fitness.data;

public final class Field {
    /** Weight in kilograms. */
    public static final Field FIELD_WEIGHT = new Field("weight", 0f, 1000f);
    /** Height in metres. */
    public static final Field FIELD_HEIGHT = new Field("height", 0f, 3f);

    final String name;
    final float min;
    final float max;

    private Field(String name, float min, float max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return name;
    }
}
