/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here): a kind of data and
 * its field.
 */
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.FIELD_WEIGHT);
    public static final DataType TYPE_HEIGHT = new DataType("com.google.height", Field.FIELD_HEIGHT);

    private final String name;
    final Field field;

    private DataType(String name, Field field) {
        this.name = name;
        this.field = field;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
