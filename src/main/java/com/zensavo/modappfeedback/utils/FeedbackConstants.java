package com.zensavo.modappfeedback.utils;

/**
 * The feedback flows and the user actions the feedback module counts.
 */
public final class FeedbackConstants {

    private FeedbackConstants() {
    }

    /**
     * The dialogs of the feedback flow: the rating question, then the store invitation (happy) or
     * the improvement request (neutral or unhappy).
     */
    public enum FeedbackType {
        APP_FEEDBACK,
        SHARE_EXP,
        IMPROVE_APP
    }

    /**
     * The user actions counted to decide when to ask for feedback.
     */
    public enum Scenario {
        USER_MEASURE_MADE
    }
}
