/*
 * Base for the dialogs shown after the user rates the app. Each subclass supplies the answer it
 * stands for, its text resources and the Intent its button starts. The answer is saved through
 * FeedbackManager when the dialog is first created, and the button starts the Intent and then
 * closes the dialog.
 */
package com.zensavo.modappfeedback.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.zensavo.modappfeedback.R;
import com.zensavo.modappfeedback.service.FeedbackManager;
import com.zensavo.modappfeedback.utils.FeedbackConstants;

import timber.log.Timber;

/**
 * The dialog a rating opens. Opening it is the user's answer, so he is not asked for feedback
 * again; its button takes him where he can say more.
 */
abstract class FeedbackAnswerFragment extends DialogFragment {

    private final FeedbackConstants.FeedbackType mAnswer;
    @StringRes
    private final int mTitle;
    @StringRes
    private final int mMessage;
    @StringRes
    private final int mButton;

    FeedbackAnswerFragment(FeedbackConstants.FeedbackType answer, @StringRes int title, @StringRes int message, @StringRes int button) {
        mAnswer = answer;
        mTitle = title;
        mMessage = message;
        mButton = button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the dialog is re-created from saved state, such as after a rotation, so the
        // answer is saved once per opening.
        if (savedInstanceState == null) {
            // Requires FeedbackManager.init to have run. Saving the answer also tells listeners to
            // remove the feedback item.
            FeedbackManager.getInstance().saveUserAnswer(mAnswer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_answer, container, false);
        ((TextView) view.findViewById(R.id.tv_first_title)).setText(mTitle);
        ((TextView) view.findViewById(R.id.tv_second_title)).setText(mMessage);
        TextView button = view.findViewById(R.id.bt_validation);
        button.setText(mButton);
        button.setOnClickListener(v -> {
            try {
                startActivity(createIntent());
            } catch (ActivityNotFoundException e) {
                Timber.w(e, "Nothing handles the feedback of %s", mAnswer);
            }
            // Allows the dialog to close even after the host has saved its state.
            dismissAllowingStateLoss();
        });
        return view;
    }

    /**
     * @return where the button takes the user
     */
    abstract Intent createIntent();

    /**
     * Gives null when the fragment has no arguments or the key is absent.
     */
    String getArgument(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }
}
