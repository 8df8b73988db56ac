/*
 * Builds the first-weighing advice page by inflating its layout and applying the inherited light,
 * regular and bold typefaces to its titles and advice text. A tappable video link is shown only
 * when preferences hold a non-empty video id.
 */
package com.zensavo.bodypartner.firstweighing.pagerfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeHelper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;

public class FirstWeighingAdviceFragment extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_first_weighing_advice, container, false);

        TextView title = (TextView) view.findViewById(R.id.main_title);
        title.setTypeface(tfLight);

        TextView subTitle = (TextView) view.findViewById(R.id.subtitle);
        subTitle.setTypeface(tfLight);

        // Read once per view creation. The click lambda below captures this local, so a later
        // change in preferences does not reach an already-built view.
        String youtubeVideoIdHelpWeight = BodyPartnerPreferences.getInstance().getYoutubeVideoIdHelpWeight();

        // The youtube link is only shown when a youtube id is associated
        if (youtubeVideoIdHelpWeight != null && !youtubeVideoIdHelpWeight.isEmpty()) {
            TextView youtubeLauncher = (TextView) view.findViewById(R.id.tv_youtube_placeholder);
            // Visibility, typeface and click handling are set only in this branch. With a null or
            // empty id the placeholder keeps whatever state the layout gives it.
            youtubeLauncher.setVisibility(View.VISIBLE);
            youtubeLauncher.setTypeface(tfReg);
            // getActivity() is evaluated when the link is tapped, not when the view is built.
            youtubeLauncher.setOnClickListener(view1 -> YoutubeHelper.launchYoutubeActivity(getActivity(), youtubeVideoIdHelpWeight));
        }

        TextView adviceTitle = (TextView) view.findViewById(R.id.adices_title);
        adviceTitle.setTypeface(tfBold);

        TextView adviceContent = (TextView) view.findViewById(R.id.adices);
        adviceContent.setTypeface(tfReg);

        return view;
    }

    @Override
    public String getSebAnaSectionLabel() {
        // Both SebAna getters of this page return null.
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

}
