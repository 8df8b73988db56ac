/*
 * Builds an advice screen from fragment arguments: an int array of resource ids fills a title, a
 * message and an image in that order. An optional YouTube video id shows a tappable placeholder
 * that opens the video. The tfReg and tfLight typefaces are inherited from CustomFragment.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeHelper;

public class AdviceFragment extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_advices, container, false);

        // getArguments() must be non-null, or this line throws. Index 0 is the title string id, 1
        // the message string id and 2 a drawable id. A shorter array fills only the leading views:
        // for example, length 2 sets the title and message and leaves the image as laid out.
        int[] adviceContent = getArguments().getIntArray("advice_content_id");
        if(adviceContent != null){
            if(adviceContent.length >= 1){
                TextView title = (TextView) v.findViewById(R.id.title);
                title.setTypeface(tfReg);
                title.setText(getString(adviceContent[0]));
            }
            if(adviceContent.length >= 2){
                TextView message = (TextView) v.findViewById(R.id.message);
                message.setTypeface(tfLight);
                message.setText(getString(adviceContent[1]));
            }
            if(adviceContent.length >= 3){
                ImageView image = (ImageView) v.findViewById(R.id.image);
                image.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), adviceContent[2], null));
            }

        }

        // With a null or empty id, the placeholder keeps its layout visibility. Only a non-empty
        // id makes it visible and clickable.
        final String youtubeVideoId = getArguments().getString("advice_youtube_video_id");
        if (youtubeVideoId != null && !youtubeVideoId.isEmpty()) {
            TextView youtubePlaceholder = (TextView) v.findViewById(R.id.tv_youtube_placeholder);
            youtubePlaceholder.setVisibility(View.VISIBLE);
            youtubePlaceholder.setTypeface(tfReg);
            youtubePlaceholder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is looked up when the click happens, not when the view is
                    // created.
                    YoutubeHelper.launchYoutubeActivity(AdviceFragment.this.getActivity(), youtubeVideoId);
                }
            });
        }

        return v;
    }


    /**
     * Both overrides return null, so this fragment supplies no value for either.
     */
    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }
}
