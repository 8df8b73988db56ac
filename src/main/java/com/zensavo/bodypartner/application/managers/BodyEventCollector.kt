/*
 * Forwards collected events to the data tracking API, converting each one to that API's event
 * type. A generic event is sent only when its destination matches the analytics tag; otherwise it
 * is logged and dropped. Page loads are always forwarded.
 */
package com.zensavo.bodypartner.application.managers

import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.events.CustomEvent
import com.zensavo.moddatatracking.api.events.EventMobilePageLoad
import com.zensavo.modeventcollector.GSEventCollector
import com.zensavo.modeventcollector.events.GSEvent
import com.zensavo.modeventcollector.events.GSPageLoadEvent
import timber.log.Timber

class BodyEventCollector(private val dataTrackingApi: DataTrackingApi) : GSEventCollector() {

    override fun collectEvent(event: GSEvent) {
        Timber.d("Collect event : %s", event.type)

        // Any other destination, null included, falls to the warning branch, and the event is not
        // sent.
        if ("DATATRACKING_SEBANALYTICS" == event.destination) {
            dataTrackingApi.addEvent(toCustomEvent(event))
        } else {
            Timber.w("The event " + event.type + " is not handled / Added int this cookeat version !")
        }

    }

    override fun collectPageLoad(pageLoadEvent: GSPageLoadEvent) {
        Timber.d("Collect page load : %s - %s ", pageLoadEvent.sectionLabel, pageLoadEvent.elementType)
        dataTrackingApi.addEvent(toEventMobilePageLoad(pageLoadEvent))
    }

    /**
     * Transform a GSEvent in a CustomEvent
     */
    private fun toCustomEvent(gsEvent: GSEvent): CustomEvent {
        val customEvent = CustomEvent(gsEvent.type)
        for (parameter in gsEvent.parameters.entries) {
            // The type is already passed to the constructor, so a "type" entry is skipped, as are
            // empty keys and null values. For example, {type: x, a: null, b: 1} yields only param
            // b.
            if (parameter.key != "type" && parameter.key.isNotEmpty() && parameter.value != null) {
                customEvent.addParams(parameter.key, parameter.value!!)
            }
        }

        return customEvent
    }

    /**
     * Transform a GSPageLoadEvent in a EventMobilePageLoad
     */
    private fun toEventMobilePageLoad(pageLoadEvent: GSPageLoadEvent): EventMobilePageLoad {
        val eventMobilePageLoad = EventMobilePageLoad(pageLoadEvent.sectionLabel, pageLoadEvent.elementType)
        eventMobilePageLoad.setParamElementId(pageLoadEvent.elementId)
        eventMobilePageLoad.setParamElementLabel(pageLoadEvent.elementLabel)
        return eventMobilePageLoad
    }

}
