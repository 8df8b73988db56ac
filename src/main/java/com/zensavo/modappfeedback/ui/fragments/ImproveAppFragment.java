package com.zensavo.modappfeedback.ui.fragments;

import android.content.Intent;
import android.net.Uri;

import com.zensavo.modappfeedback.R;
import com.zensavo.modappfeedback.utils.FeedbackConstants;

/**
 * Opened by a neutral or unhappy rating: asks the user to tell by e-mail what to improve. The
 * e-mail names the app, the user's market and locale.
 */
public class ImproveAppFragment extends FeedbackAnswerFragment {

    public ImproveAppFragment() {
        super(FeedbackConstants.FeedbackType.IMPROVE_APP, R.string.modappfeedback_improve_title,
                R.string.modappfeedback_improve_message, R.string.modappfeedback_improve_button);
    }

    @Override
    Intent createIntent() {
        String emailAddress = getArgument(FeedbackDialogBuilder.ARG_EMAIL_ADDRESS);
        CharSequence appName = requireContext().getApplicationInfo().loadLabel(requireContext().getPackageManager());
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (emailAddress == null ? "" : emailAddress)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.modappfeedback_improve_mail_subject, appName,
                        getArgument(FeedbackDialogBuilder.ARG_USER_MARKET),
                        getArgument(FeedbackDialogBuilder.ARG_USER_LOCALE)));
    }
}
