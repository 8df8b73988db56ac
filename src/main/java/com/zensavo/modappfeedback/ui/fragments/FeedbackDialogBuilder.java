/*
 * Collects which dialog of the feedback flow to show and the arguments to give it, then shows it
 * through a FragmentManager. Each with* call stores into the builder's own fields or its Bundle
 * and returns the builder, so the calls chain in any order before show. show picks the dialog for
 * the feedback type, copies the Bundle into it as its arguments and shows it tagged with the
 * type's name.
 */
package com.zensavo.modappfeedback.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zensavo.modappfeedback.utils.FeedbackConstants;

/**
 * Shows one dialog of the feedback flow: the one of its feedback type, with the user's market,
 * locale and the e-mail address to write to. These go in the dialog's arguments, which the next
 * dialog of the flow takes with {@link #withArgs(Bundle)}.
 */
public class FeedbackDialogBuilder {

    /**
     * Keys under which the market, locale and e-mail address sit in the dialog arguments;
     * ImproveAppFragment reads the same keys back.
     */
    static final String ARG_USER_MARKET = "user_market";
    static final String ARG_USER_LOCALE = "user_locale";
    static final String ARG_EMAIL_ADDRESS = "email_address";

    private FeedbackFragment mFeedbackFragment;
    private PositiveFeedbackFragment mPositiveFeedbackFragment;
    private ImproveAppFragment mImproveAppFragment;
    /**
     * APP_FEEDBACK when withFeedbackType is never called.
     */
    private FeedbackConstants.FeedbackType mFeedbackType = FeedbackConstants.FeedbackType.APP_FEEDBACK;
    private final Bundle mArgs = new Bundle();

    public FeedbackDialogBuilder withCustomFeedbackFragment(FeedbackFragment fragment) {
        mFeedbackFragment = fragment;
        return this;
    }

    public FeedbackDialogBuilder withCustomPositiveFeedbackFragment(PositiveFeedbackFragment fragment) {
        mPositiveFeedbackFragment = fragment;
        return this;
    }

    public FeedbackDialogBuilder withCustomImproveAppFragment(ImproveAppFragment fragment) {
        mImproveAppFragment = fragment;
        return this;
    }

    public FeedbackDialogBuilder withFeedbackType(FeedbackConstants.FeedbackType feedbackType) {
        mFeedbackType = feedbackType;
        return this;
    }

    /**
     * Merges every entry of args into the builder's Bundle, replacing equal keys; a null Bundle
     * adds nothing. withUserMarket, withUserLocale and withEmailAddress overwrite their keys
     * whether they come before or after this call, whichever runs last wins.
     */
    public FeedbackDialogBuilder withArgs(Bundle args) {
        if (args != null) {
            mArgs.putAll(args);
        }
        return this;
    }

    public FeedbackDialogBuilder withUserMarket(String market) {
        mArgs.putString(ARG_USER_MARKET, market);
        return this;
    }

    public FeedbackDialogBuilder withUserLocale(String locale) {
        mArgs.putString(ARG_USER_LOCALE, locale);
        return this;
    }

    public FeedbackDialogBuilder withEmailAddress(String emailAddress) {
        mArgs.putString(ARG_EMAIL_ADDRESS, emailAddress);
        return this;
    }

    public void show(FragmentManager fragmentManager) {
        DialogFragment dialog;
        switch (mFeedbackType) {
            case SHARE_EXP:
                dialog = mPositiveFeedbackFragment != null ? mPositiveFeedbackFragment : new PositiveFeedbackFragment();
                break;
            case IMPROVE_APP:
                dialog = mImproveAppFragment != null ? mImproveAppFragment : new ImproveAppFragment();
                break;
            // APP_FEEDBACK takes mFeedbackFragment as is, with no built-in fallback since
            // FeedbackFragment is abstract, so withCustomFeedbackFragment has to supply it before
            // show.
            case APP_FEEDBACK:
            default:
                dialog = mFeedbackFragment;
                break;
        }
        // A copy, so later with* calls on this builder do not change the arguments of a dialog
        // already shown.
        dialog.setArguments(new Bundle(mArgs));
        dialog.show(fragmentManager, mFeedbackType.name());
    }
}
