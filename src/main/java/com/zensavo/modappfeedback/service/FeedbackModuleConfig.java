package com.zensavo.modappfeedback.service;

import com.zensavo.modeventcollector.GSEventCollector;

/**
 * Settings of the feedback module, made with its {@link Builder}.
 */
public class FeedbackModuleConfig {

    private final int mMinMeasureMade;
    private final GSEventCollector mEventCollector;

    private FeedbackModuleConfig(Builder builder) {
        mMinMeasureMade = builder.mMinMeasureMade;
        mEventCollector = builder.mEventCollector;
    }

    /**
     * @return how many measures the user makes before being asked for feedback
     */
    public int getMinMeasureMade() {
        return mMinMeasureMade;
    }

    /**
     * @return where the feedback events go, or null when they are not collected
     */
    public GSEventCollector getEventCollector() {
        return mEventCollector;
    }

    public static class Builder {
        private int mMinMeasureMade;
        private GSEventCollector mEventCollector;

        public Builder setMinMeasureMade(int minMeasureMade) {
            mMinMeasureMade = minMeasureMade;
            return this;
        }

        public Builder setEventCollector(GSEventCollector eventCollector) {
            mEventCollector = eventCollector;
            return this;
        }

        public FeedbackModuleConfig build() {
            return new FeedbackModuleConfig(this);
        }
    }
}
