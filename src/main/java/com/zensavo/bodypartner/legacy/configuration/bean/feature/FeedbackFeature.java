package com.zensavo.bodypartner.legacy.configuration.bean.feature;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped. When "min_measure_made" is absent from the JSON, the getter returns the initializer
 * value -1.
 */
public class FeedbackFeature {

    // default value for minimum measures made needed before displaying the feedback feature
    @Expose
    @SerializedName("min_measure_made")
    private int mMinMeasureMadeLaunches = -1;

    public int getMinMeasureMadeLaunches() {
        return mMinMeasureMadeLaunches;
    }

    public void setMinMeasureMadeLaunches(int minMeasureMadeLaunches) {
        mMinMeasureMadeLaunches = minMeasureMadeLaunches;
    }
}
