/*
 * Applies the Montserrat font to the two titles and the validation button of the library's
 * improve-app screen, leaving its layout and behaviour to ImproveAppFragment.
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
import com.zensavo.modappfeedback.ui.fragments.ImproveAppFragment;

public class BodyPartnerImproveAppFragment extends ImproveAppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view, so tv_first_title, tv_second_title and bt_validation must
        // exist in the parent's layout, or the casts below fail.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The typeface is read from assets on every view creation.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.otf");

        ((TextView) view.findViewById(R.id.tv_first_title)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.tv_second_title)).setTypeface(typeface);
        ((Button) view.findViewById(R.id.bt_validation)).setTypeface(typeface);

        return view;
    }
}
