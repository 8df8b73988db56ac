/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here): one timed value of
 * a data source.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Value value = new Value();
    private long timestampNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        timestampNanos = unit.toNanos(timestamp);
        return this;
    }

    public Value getValue(Field field) {
        if (field != getDataType().field) {
            throw new IllegalArgumentException(field + " is not a field of " + getDataType());
        }
        return value;
    }

    /**
     * The end time is the single timestamp here, because this stub has no setTimeInterval; Google
     * Fit's data points can carry separate start and end times.
     */
    public long getEndTime(TimeUnit unit) {
        return unit.convert(timestampNanos, TimeUnit.NANOSECONDS);
    }

    public DataType getDataType() {
        return dataSource.dataType;
    }

    void check() {
        Field field = getDataType().field;
        if (timestampNanos <= 0) {
            throw new IllegalArgumentException("Data point has no timestamp");
        }
        if (!value.isSet() || value.asFloat() <= field.min || value.asFloat() > field.max) {
            throw new IllegalArgumentException(field + " out of range");
        }
    }
}
