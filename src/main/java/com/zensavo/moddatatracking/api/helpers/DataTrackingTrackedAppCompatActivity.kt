/*
 * Gives AppCompatActivity subclasses the same page load tracking as the plain Activity helper.
 * When both abstract values are non-null at an onStart, an EventMobilePageLoad is sent through the
 * tracking API, carrying the label and id only if they have been set.
 */
package com.zensavo.moddatatracking.api.helpers

import androidx.appcompat.app.AppCompatActivity
import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.events.EventMobilePageLoad
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger
import org.koin.android.ext.android.getKoin

/**
 * Activity helper class which provides default sebAna support.
 * Your activities can inherits from this class so activity loading will be tracked
 * automatically.
 */
abstract class DataTrackingTrackedAppCompatActivity() : AppCompatActivity() {
    abstract val sebAnaElementType: String?
    abstract val sebAnaSectionLabel: String?
    protected var sebAnaElementLabel: String? = null
    protected var sebAnaElementId: String? = null

    protected fun setSebAnaElementId(elementId: Int) {
        sebAnaElementId = elementId.toString()
    }

    protected fun setSebAnaElementId(elementId: Long) {
        sebAnaElementId = elementId.toString()
    }

    /**
     * Resolved from Koin on first use, which is the first onStart where both values are non-null,
     * so Koin must be started before then.
     */
    private val dataTrackingApi: DataTrackingApi by lazy {
        getKoin().get<DataTrackingApi>()
    }

    override fun onStart() {
        super.onStart()

        if (sebAnaElementType != null && sebAnaSectionLabel != null) {
            // The explicit casts are needed because open property getters cannot be smart-cast;
            // both values are read again here after the null check.
            val event = EventMobilePageLoad(sebAnaSectionLabel as String, sebAnaElementType as String)
            this.sebAnaElementLabel?.let { event.setParamElementLabel(it) }
            this.sebAnaElementId?.let { event.setParamElementId(it) }
            dataTrackingApi.addEvent(event)
        } else {
            DataTrackingLogger.d("This AppCompat Activity will not be tracked the element type or/and the section Label are empty so no event will be sent")
        }
    }
}
