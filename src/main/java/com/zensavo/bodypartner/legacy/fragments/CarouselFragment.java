package com.zensavo.bodypartner.legacy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.layouts.CarouselLinearLayout;
import com.zensavo.bodypartner.legacy.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

/**
 * A carousel page showing a profile title and picture, or the add profile entry.
 */
public class CarouselFragment extends CustomFragment {

    /**
     * These bundle keys are written in newInstance and read back in onCreateView.
     */
    private static final String KEY_PICTURE = "picture";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SCALE = "scale";

    private CircleImageView picture;
    private TextView title;

    /**
     * Returns a new instance of {@link CarouselFragment} with the arguments wrapped
     * into a bundle.
     *
     * @param context The Context to get the name of the class
     * @param scale The scale from the position of the current page in the viewpager.
     * @param title The title of the page.
     * @param urlImage The picture of the profile.
     * @return {@link Fragment} the new instance of {@link Fragment} to be displayed
     */
    public static Fragment newInstance(Context context, float scale, String title, String urlImage) {
        Bundle bundle = new Bundle();
        bundle.putFloat(KEY_SCALE, scale);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_PICTURE, urlImage);
        // The fragment is built by class name with the bundle as its arguments, so the values are
        // available again if it is recreated.
        return Fragment.instantiate(context, CarouselFragment.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built, so title and picture stay null, and updateTitle
        // checks for that.
        if (container == null) {
            return null;
        }

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_carousel, container, false);
        picture = (CircleImageView) view.findViewById(R.id.content);
        title = (TextView) view.findViewById(R.id.title);

        Bundle bundle = getArguments();
        String textTitle = bundle.getString(KEY_TITLE);
        // A null title marks the add-profile page, which shows no text, uses the selector
        // background and loads no picture.
        if (textTitle == null) { // adding new profile case
            title.setText("");
            picture.setBackgroundResource(R.drawable.menu_add_profile_selector);
        } else {
            title.setText(textTitle.toUpperCase(Locale.getDefault()));
            title.setTypeface(tfLight);
            updatePicture(bundle.getString(KEY_PICTURE));
        }

        CarouselLinearLayout root = (CarouselLinearLayout) view.findViewById(R.id.root);
        // The scale given at creation is applied to both axes of the root layout.
        root.setScaleBoth(bundle.getFloat(KEY_SCALE));

        return view;
    }

    /**
     * Updates the title for the displayed page.
     *
     * @param newTitle The new title of the page.
     */
    public void updateTitle(String newTitle) {
        // This allows calls before the view exists, in which case they are ignored.
        if (title != null) {
            title.setText(newTitle);
        }
    }

    /**
     * Updates the circle picture for the displayed page.
     *
     * @param urlPicture The new picture to show.
     */
    public void updatePicture(String urlPicture) {
        // A null path keeps whatever image is currently shown.
        if (urlPicture != null) {
            picture.setImageBitmap(Utils.Photo.getBitmapFromPath(urlPicture));
        }
    }

    /**
     * Changes the pressed state of the picture.
     *
     * @param pressed Is the picture pressed.
     */
    public void setPressedPicture(boolean pressed) {
        // This needs onCreateView to have run with a container, so that picture is set.
        picture.setPressed(pressed);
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
