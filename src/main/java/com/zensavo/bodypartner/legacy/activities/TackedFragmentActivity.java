/*
 * Base for tracked activities: it keeps the screen on while the window is shown and offers
 * setTracking, which sets the inherited element id and label in one call.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.zensavo.moddatatracking.api.helpers.DataTrackingTrackedAppCompatActivity;

/**
 * Parent class for tracked activities
 */
public abstract class TackedFragmentActivity extends DataTrackingTrackedAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is added after the parent's onCreate and applies to this activity's window for
        // its whole life.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /* ---------------------------------------------------------------------------------------------
     *
     *
     *                          Tracking
     *
     *
     * --------------------------------------------------------------------------------------------- */

    protected void setTracking(String sebAnaElementId, String sebAnaElementLabel) {
        setSebAnaElementId(sebAnaElementId);
        setSebAnaElementLabel(sebAnaElementLabel);
    }
}
