/*
 * Abstract tracked fragment whose setTracking passes the page title and label to the inherited
 * element id and label setters.
 */
package com.zensavo.bodypartner.legacy.fragments;

import com.zensavo.moddatatracking.api.helpers.DataTrackingTrackedSupportFragment;

public abstract class TrackedFragment extends DataTrackingTrackedSupportFragment {

    protected void setTracking(String pageType, String pageName, String pageTitle, String label) {

        setSebAnaElementId(pageTitle);
        setSebAnaElementLabel(label);
    }
}
