package com.zensavo.bodypartner.legacy.beans;

import android.os.Handler;
import android.os.Message;

import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;

import java.lang.ref.WeakReference;

/**
 * Handler that loads the current profile when the activity is still visible.
 */
public class AutoSelectionProfileHandler extends Handler {

    /**
     * Weak reference so a queued message does not keep a finished activity alive; once it is
     * collected, the message does nothing.
     */
    private final WeakReference<NavigationDrawerBaseActivity> mActivity;
    public static final int AUTO_SELECTION_PENDING = 42;

    public AutoSelectionProfileHandler(WeakReference<NavigationDrawerBaseActivity> activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Null when the activity has already been collected.
        final NavigationDrawerBaseActivity activity = mActivity.get();

        if (activity != null) {
            // Only load the profile if the activity has not been paused in the meantime
            if (activity.isActivityVisible()) {
                activity.loadCurrentProfile();
            }
        }
    }
}
