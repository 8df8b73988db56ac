package com.zensavo.modappfeedback.ui.fragments;

import android.content.Intent;
import android.net.Uri;

import com.zensavo.modappfeedback.R;
import com.zensavo.modappfeedback.utils.FeedbackConstants;

/**
 * Opened by a happy rating: invites the user to rate the app on the store.
 */
public class PositiveFeedbackFragment extends FeedbackAnswerFragment {

    public PositiveFeedbackFragment() {
        super(FeedbackConstants.FeedbackType.SHARE_EXP, R.string.modappfeedback_positive_title,
                R.string.modappfeedback_positive_message, R.string.modappfeedback_positive_button);
    }

    @Override
    Intent createIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().getPackageName()));
    }
}
