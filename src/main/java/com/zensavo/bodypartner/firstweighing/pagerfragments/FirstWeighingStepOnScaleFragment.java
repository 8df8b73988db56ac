/*
 * Shows the step-on-the-scale page of the first weighing flow. It inflates its layout, gives the
 * main title the inherited light typeface, and returns null from both SebAna getters, so it
 * reports neither a section label nor an element type.
 */
package com.zensavo.bodypartner.firstweighing.pagerfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;

public class FirstWeighingStepOnScaleFragment extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_first_weighing_step_on_scale, container, false);

        final TextView title = (TextView) view.findViewById(R.id.main_title);
        title.setTypeface(tfLight);

        return view;
    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

}
