/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here): who writes which
 * data type.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;

    final DataType dataType;
    final String appPackageName;
    final int type;

    private DataSource(Builder builder) {
        dataType = builder.dataType;
        appPackageName = builder.appPackageName;
        type = builder.type;
    }

    public static final class Builder {
        private DataType dataType;
        private String appPackageName;
        private int type;

        public Builder() {
        }

        public Builder setAppPackageName(Context context) {
            appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }
}
