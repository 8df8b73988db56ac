/*
 * Shows the select-profile advice page with a looping image sequence. onCreateView sets the texts
 * and the first frame, and callers then step through frames with displayNextImage, reading
 * getCurrentImageDuration for the duration paired with the frame now shown. The two rows of
 * mImages are parallel, so position i pairs a drawable with its duration. displayNextImage uses
 * mImage, so it must only be called after onCreateView has run.
 */
package com.zensavo.bodypartner.firstweighing.pagerfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;

public class FirstWeighingAnimatedAdviceFragment extends CustomFragment {

    /**
     * Row indexes into mImages: row 0 holds drawable ids and row 1 the matching durations.
     */
    private static final int DRAWABLE_ARRAY = 0;

    private static final int DURATION_ARRAY = 1;

    private ImageView mImage;

    private int mImagePosition;

    private static final int FIRST_IMAGE_POSITION = 0;

    /**
     * Both rows must stay the same length. displayNextImage wraps on the drawable row's length,
     * and getCurrentImageDuration reads the duration row at that same position.
     */
    private int[][] mImages = {{R.drawable.illu_selectionprofilbalance01, R.drawable.illu_selectionprofilbalance02,
            R.drawable.illu_selectionprofilbalance03}, {1000, 1000, 2000}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_advices, container, false);

        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(tfLight);
        title.setText(getString(R.string.first_weighing_select_profile_title));

        final TextView content = (TextView) view.findViewById(R.id.message);
        content.setTypeface(tfLight);
        content.setText(getString(R.string.first_weighing_select_profile_text));

        mImage = (ImageView) view.findViewById(R.id.image);
        // Resetting here makes a recreated view restart the sequence at its first frame.
        mImagePosition = FIRST_IMAGE_POSITION;
        setImageDrawable(FIRST_IMAGE_POSITION);

        return view;
    }

    public void displayNextImage() {
        // Wraps modulo the frame count: with three frames the position goes 0, 1, 2, then back to
        // 0.
        mImagePosition = (mImagePosition + 1) % mImages[DRAWABLE_ARRAY].length;
        setImageDrawable(mImagePosition);
    }

    private void setImageDrawable(int imagePosition) {
        mImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), getImageDrawable(imagePosition), null));
    }

    private int getImageDrawable(int imagePosition) {
        return mImages[DRAWABLE_ARRAY][imagePosition];
    }

    /**
     * For example, this gives 2000 for the third frame and 1000 for the first two.
     */
    public int getCurrentImageDuration() {
        return mImages[DURATION_ARRAY][mImagePosition];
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
