/*
 * Applies the Montserrat font to the two titles and the validation button of the library's
 * positive-feedback screen, leaving its layout and behaviour to PositiveFeedbackFragment.
 */
package com.zensavo.bodypartner.legacy.fragments.feedback;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.modappfeedback.ui.fragments.PositiveFeedbackFragment;

public class BodyPartnerPositiveFeedbackFragment extends PositiveFeedbackFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout, and this override only restyles its views, so the three
        // ids below must exist in the parent's layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.otf");

        ((TextView) view.findViewById(R.id.tv_first_title)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.tv_second_title)).setTypeface(typeface);
        ((Button) view.findViewById(R.id.bt_validation)).setTypeface(typeface);
        return view;
    }
}
