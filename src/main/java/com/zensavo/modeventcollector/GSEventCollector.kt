package com.zensavo.modeventcollector

import com.zensavo.modeventcollector.events.GSEvent
import com.zensavo.modeventcollector.events.GSPageLoadEvent

/**
 * Receives the events and page loads of the modules; the app forwards them to its analytics.
 */
abstract class GSEventCollector {

    abstract fun collectEvent(event: GSEvent)

    abstract fun collectPageLoad(pageLoadEvent: GSPageLoadEvent)
}
