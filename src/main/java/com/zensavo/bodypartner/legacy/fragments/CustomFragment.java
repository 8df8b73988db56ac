package com.zensavo.bodypartner.legacy.fragments;

import android.graphics.Typeface;
import android.os.Bundle;

import com.zensavo.modeventcollector.GSEventCollector;

import org.koin.java.KoinJavaComponent;

/**
 * A base fragment for the application
 * Contains the event collector instance and the Montserrat typefaces
 */
public abstract class CustomFragment extends TrackedFragment {

    /**
     * True only between onResume and onPause.
     */
    private boolean mFragmentVisible;

    protected Typeface tfReg;
    protected Typeface tfBold;
    protected Typeface tfLight;

    /**
     * Resolved from Koin when the fragment object is constructed, so Koin must be started before
     * any subclass is instantiated.
     */
    protected GSEventCollector mEventCollector = KoinJavaComponent.get(GSEventCollector.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Typefaces stay null until onCreate has run. Subclasses must not use them before that.
        tfReg = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.otf");
        tfBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Bold.otf");
        tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.otf");
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentVisible = false;
    }

    /**
     * Returns the visibility status of the fragment
     *
     * @return <code>true</code> if the fragment is attached to an activity and currently visible (after onResume and before onPause phase)
     */
    public boolean isFragmentVisible() {
        return getActivity() != null && mFragmentVisible;
    }

}
