package com.zensavo.modeventcollector.ui;

import androidx.fragment.app.Fragment;

import com.zensavo.modeventcollector.GSEventCollector;
import com.zensavo.modeventcollector.events.GSPageLoadEvent;

/**
 * A fragment that hands its page load to its event collector each time it is shown.
 */
public abstract class GSTrackablePageLoadFragment extends Fragment {

    public abstract GSPageLoadEvent createPageLoadEvent();

    public abstract GSEventCollector getEventCollector();

    @Override
    public void onResume() {
        super.onResume();
        GSEventCollector eventCollector = getEventCollector();
        if (eventCollector != null) {
            eventCollector.collectPageLoad(createPageLoadEvent());
        }
    }
}
