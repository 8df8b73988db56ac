package com.zensavo.modappfeedback.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

/**
 * The rating question of the feedback flow. The app gives its view and what each rating opens.
 */
public abstract class FeedbackFragment extends DialogFragment implements View.OnClickListener {

    /** Closes the dialog without an answer. */
    protected ImageView mCloseButton;
}
