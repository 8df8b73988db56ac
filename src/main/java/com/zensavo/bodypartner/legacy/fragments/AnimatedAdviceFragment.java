/*
 * Shows a title and message from an array of string ids, plus an image that steps through an array
 * of drawable ids each time updateImage is called. onCreateView must run first: it stores the
 * image ids and the ImageView that updateImage reuses.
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
import com.zensavo.bodypartner.application.BodyPartnerApp;

public class AnimatedAdviceFragment extends CustomFragment {


    private int[] imagesId;
    /**
     * Index into imagesId of the image currently shown. It starts at 0, so the first drawable
     * appears on creation.
     */
    private int imageIndex = 0;
    private ImageView image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_advices, container, false);

        int[] adviceContent = getArguments().getIntArray("animated_advice_texts_id");
        // Kept in a field because updateImage reads it after onCreateView returns.
        imagesId = getArguments().getIntArray("animated_advice_images_id");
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
        }

        // updateImage needs both a non-empty imagesId and the image view, and this branch is the
        // only place that view is set.
        if(imagesId != null && imagesId.length > 0){
            image = (ImageView) v.findViewById(R.id.image);
            // Resources come from the application context held in BodyPartnerApp rather than from
            // the activity.
            image.setImageDrawable(ResourcesCompat.getDrawable(BodyPartnerApp.bodyPartnerAppContext.getResources(), imagesId[imageIndex], null));
        }

        return v;
    }

    public void updateImage(){
        // The modulo wraps the index back to the start: with 3 images it goes 0, 1, 2, 0.
        imageIndex = (imageIndex + 1) % imagesId.length;
        image.setImageDrawable(ResourcesCompat.getDrawable(BodyPartnerApp.bodyPartnerAppContext.getResources(), imagesId[imageIndex], null));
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
