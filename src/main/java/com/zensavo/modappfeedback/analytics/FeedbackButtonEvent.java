package com.zensavo.modappfeedback.analytics;

import com.zensavo.modeventcollector.events.GSEventImpl;

/**
 * The rating the user picked in the feedback dialog, for data tracking.
 */
public class FeedbackButtonEvent extends GSEventImpl {

    private static final String TYPE = "FEEDBACK_BUTTON";
    private static final String DESTINATION = "DATATRACKING_SEBANALYTICS";
    private static final String PARAM_ACTION = "action";

    /**
     * The three ratings of the feedback dialog.
     */
    public enum FeedbackActions {
        BAD,
        MED,
        GOOD
    }

    public FeedbackButtonEvent(FeedbackActions action) {
        super(TYPE, DESTINATION);
        getParameters().put(PARAM_ACTION, action.name());
    }
}
