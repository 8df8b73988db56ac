/*
 * Base Activity that sends a page load event to the tracking API each time it starts. Subclasses
 * supply the element type and section label; when both are non-null, an EventMobilePageLoad is
 * built, the optional label and id are attached if set, and the event is added through the API.
 */
package com.zensavo.moddatatracking.api.helpers

import android.app.Activity
import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.events.EventMobilePageLoad
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger
import org.koin.android.ext.android.getKoin

abstract class DataTrackingTrackedActivity : Activity() {
    abstract val sebAnaElementType: String?
    abstract val sebAnaSectionLabel: String?
    protected var sebAnaElementLabel: String? = null
    protected var sebAnaElementId: String? = null

    protected fun setSebAnaElementId(elementId: Long) {
        sebAnaElementId = elementId.toString()
    }

    protected fun setSebAnaElementId(elementId: Int) {
        sebAnaElementId = elementId.toString()
    }

    private val dataTrackingApi: DataTrackingApi by lazy {
        getKoin().get<DataTrackingApi>()
    }

    override fun onStart() {
        super.onStart()

        if (sebAnaElementType != null && sebAnaSectionLabel != null) {
            val event = EventMobilePageLoad(sebAnaSectionLabel as String, sebAnaElementType as String)
            this.sebAnaElementLabel?.let { event.setParamElementLabel(it) }
            this.sebAnaElementId?.let { event.setParamElementId(it) }
            dataTrackingApi.addEvent(event)
        } else {
            DataTrackingLogger.d("This Activity will not be tracked the element type or/and the section Label are empty so no event will be sent")
        }
    }
}
