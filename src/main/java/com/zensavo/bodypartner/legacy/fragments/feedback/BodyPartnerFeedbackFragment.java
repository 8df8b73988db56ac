/*
 * Shows a three-smiley feedback popup in a custom font and routes each tap. The close icon only
 * dismisses the popup. The happy smiley opens a positive-feedback dialog of type SHARE_EXP, and
 * the neutral and unhappy smileys open an improve-app dialog of type IMPROVE_APP. Before routing,
 * sebAnaSmileyClicked logs an analytics event chosen by matching the tapped view's content
 * description against the rating strings. The arguments of this fragment are passed on to
 * whichever dialog follows.
 */
package com.zensavo.bodypartner.legacy.fragments.feedback;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zensavo.bodypartner.R;
import com.zensavo.modappfeedback.analytics.FeedbackButtonEvent;
import com.zensavo.modappfeedback.service.FeedbackManager;
import com.zensavo.modappfeedback.ui.fragments.FeedbackDialogBuilder;
import com.zensavo.modappfeedback.ui.fragments.FeedbackFragment;
import com.zensavo.modappfeedback.utils.CharteUtils;
import com.zensavo.modappfeedback.utils.FeedbackConstants;
import com.zensavo.modeventcollector.GSEventCollector;

public class BodyPartnerFeedbackFragment extends FeedbackFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_fragment, container);
        // Loaded from the app assets on each view creation and applied below to the two titles and
        // the three smiley labels.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.otf");

        ((TextView) view.findViewById(R.id.tv_second_title)).setText(String.format(getString(R.string.appfeedback_feedbackpopup_message), getString(R.string.appName)));

        // mCloseButton is an inherited field, so the parent fragment can also reach the close
        // icon.
        mCloseButton = (AppCompatImageView) view.findViewById(R.id.iv_close);
        View happyView = view.findViewById(R.id.rl_happy_view);
        View neutralView = view.findViewById(R.id.rl_neutral_view);
        View unhappyView = view.findViewById(R.id.rl_unhappy_view);

        // All four views share this fragment as their listener, so onClick must tell them apart by
        // view id.
        mCloseButton.setOnClickListener(this);
        happyView.setOnClickListener(this);
        neutralView.setOnClickListener(this);
        unhappyView.setOnClickListener(this);

        // Tints the close drawable with the theme's gs_primary_color_main attribute, so the icon
        // follows the app colour.
        mCloseButton.setImageDrawable(CharteUtils.getTintedDrawable(getContext(), R.drawable.btn_close, R.attr.gs_primary_color_main));
        ((TextView) view.findViewById(R.id.tv_first_title)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.tv_second_title)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.tv_unhappy)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.tv_neutral)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.tv_happy)).setTypeface(typeface);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close: {
                // The allowing-state-loss variant still dismisses when the activity has already
                // saved its state.
                dismissAllowingStateLoss();
                break;
            }
            case R.id.rl_happy_view: {

                // Logs the event before the dialogs change, while the tapped view is still
                // attached.
                sebAnaSmileyClicked(view.getContentDescription().toString());
                // The builder carries the custom positive fragment, the SHARE_EXP type and this
                // popup's arguments to the next dialog.
                FeedbackDialogBuilder feedbackDialogBuilder = new FeedbackDialogBuilder();
                feedbackDialogBuilder
                        .withCustomPositiveFeedbackFragment(new BodyPartnerPositiveFeedbackFragment())
                        .withFeedbackType(FeedbackConstants.FeedbackType.SHARE_EXP)
                        .withArgs(getArguments());

                // This popup is dismissed first. The next dialog goes on the activity's fragment
                // manager, not a child manager of this fragment, so it outlives the popup.
                dismissAllowingStateLoss();
                feedbackDialogBuilder.show(getActivity().getSupportFragmentManager());
                break;
            }
            // Neutral and unhappy take the same improve-app path and differ only in the event that
            // sebAnaSmileyClicked logs.
            case R.id.rl_neutral_view:
            case R.id.rl_unhappy_view: {

                sebAnaSmileyClicked(view.getContentDescription().toString());
                FeedbackDialogBuilder feedbackDialogBuilder = new FeedbackDialogBuilder();
                feedbackDialogBuilder
                        .withCustomImproveAppFragment(new BodyPartnerImproveAppFragment())
                        .withFeedbackType(FeedbackConstants.FeedbackType.IMPROVE_APP)
                        .withArgs(getArguments());

                dismissAllowingStateLoss();
                feedbackDialogBuilder.show(getActivity().getSupportFragmentManager());
                break;
            }
        }
    }

    /**
     * Maps a content description to a FeedbackButtonEvent. It does nothing when FeedbackManager
     * has no event collector. Text that equals none of the three rating strings logs nothing.
     */
    private void sebAnaSmileyClicked(String item) {
        GSEventCollector eventCollector = FeedbackManager.getInstance().getEventCollector();
        if (eventCollector == null) {
            return;
        }

        // Compares against localized resource strings, so the layout's content descriptions must
        // use those same strings. For example, a description equal to the bad-rating string logs
        // BAD.
        if (item.equals(getString(R.string.appfeedback_feedbackpopup_bad_rating))) {
            eventCollector.collectEvent(new FeedbackButtonEvent(FeedbackButtonEvent.FeedbackActions.BAD));
        } else if (item.equals(getString(R.string.appfeedback_feedbackpopup_medium_rating))) {
            eventCollector.collectEvent(new FeedbackButtonEvent(FeedbackButtonEvent.FeedbackActions.MED));
        } else if (item.equals(getString(R.string.appfeedback_feedbackpopup_good_rating))) {
            eventCollector.collectEvent(new FeedbackButtonEvent(FeedbackButtonEvent.FeedbackActions.GOOD));
        }

    }
}
