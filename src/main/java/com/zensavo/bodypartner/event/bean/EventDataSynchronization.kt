package com.zensavo.bodypartner.event.bean

import com.zensavo.bodypartner.event.EventParamKey
import com.zensavo.bodypartner.event.EventType
import com.zensavo.modeventcollector.events.GSEventImpl

/**
 * DataSynchronization event for DATATRACKING_SEBANALYTICS.
 */
class EventDataSynchronization(application: String) : GSEventImpl(EventType.DATASYNCHRONIZATION.type, "DATATRACKING_SEBANALYTICS") {

    /**
     * The setter is private, so the application can be set only here and this class offers no way
     * to change it afterward.
     */
    init {
        setParamApplication(application)
    }

    /**
     * Sets the application of the data synchronization.
     *
     * @param application the application from which the data are synchronized
     */
    private fun setParamApplication(application: String) {
        parameters[EventParamKey.DATA_SYNCHRONIZATION_APPLICATION.param] = application
    }

}
