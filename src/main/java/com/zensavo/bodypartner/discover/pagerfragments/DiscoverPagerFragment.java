package com.zensavo.bodypartner.discover.pagerfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;

/**
 * Fragment for the discovery
 */
public class DiscoverPagerFragment extends CustomFragment {

    /**
     * Public constructor without any argument
     */
    public DiscoverPagerFragment() {
    }

    /**
     * Instantiate a new DiscoverPagerFragment
     * @param drawableId Discover drawable resource id
     * @param titleId Discover title strings resource id
     * @param textId Discover text strings resource id
     * @return DiscoverPagerFragment
     */
    public static DiscoverPagerFragment newInstance(int drawableId, int titleId, int textId) {

        // Instantiate a new fragment
        DiscoverPagerFragment fragment = new DiscoverPagerFragment();

        // Create and add the arguments
        Bundle args = new Bundle();
        // The fragment reads these keys back by the same literals. An absent key reads as 0, which
        // onCreateView treats as "nothing to show".
        args.putInt("content_drawable_id", drawableId);
        args.putInt("content_title_id", titleId);
        args.putInt("content_text_id", textId);
        fragment.setArguments(args);

        // Return the created fragment
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment layout
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        // Without arguments the inflated layout is returned with none of its views filled.
        Bundle args = getArguments();
        if (args != null) {

            // Check for the image resource id
            int drawable = args.getInt("content_drawable_id");
            FragmentActivity activity = getActivity();
            // A resource id of 0 skips the image. A fragment that is not attached has no activity,
            // so the image is also skipped then.
            if (drawable != 0 && activity != null) {

                // Display the discover image
                ((ImageView) view.findViewById(R.id.image)).
                        setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), drawable, null));
            }

            // Check for the title resource id
            int title = args.getInt("content_title_id");
            if (title != 0) {

                // Display the discover title
                TextView titleView = (TextView) view.findViewById(R.id.title);
                // The title uses tfReg and the message uses tfLight, both reached from
                // CustomFragment.
                titleView.setTypeface(tfReg);
                titleView.setText(getString(title));
            }

            // Check for the text resource id
            int text = args.getInt("content_text_id");
            if (text != 0) {

                // Display the discover text
                TextView textView = (TextView) view.findViewById(R.id.message);
                textView.setTypeface(tfLight);
                textView.setText(getString(text));
            }
        }

        // Return the inflated view
        return view;
    }

    /**
     * This fragment reports no analytics section label or element type.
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
