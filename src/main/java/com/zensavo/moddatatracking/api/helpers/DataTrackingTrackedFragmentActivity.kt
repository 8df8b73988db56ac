/*
 * Sends a page-load tracking event each time a subclassing activity starts, built from the element
 * type and section label the subclass supplies plus an optional element label and id. Those
 * optional fields are read in onStart, so they must be set before it runs to appear in the event;
 * the event goes to a DataTrackingApi injected through Koin.
 */
package com.zensavo.moddatatracking.api.helpers

import androidx.fragment.app.FragmentActivity

import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.events.EventMobilePageLoad
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger

import org.koin.android.ext.android.inject

abstract class DataTrackingTrackedFragmentActivity : FragmentActivity() {
    protected var sebAnaElementId: String? = null
    protected var sebAnaElementLabel: String? = null
    abstract val sebAnaSectionLabel: String?
    abstract val sebAnaElementType: String?

    private val dataTrackingApi: DataTrackingApi by inject()

    override fun onStart() {
        super.onStart()

        // Copied to locals so the null checks below smart-cast them; abstract properties cannot be
        // smart-cast.
        val sebAnaElementType = this.sebAnaElementType
        val sebAnaSectionLabel = this.sebAnaSectionLabel

        if (sebAnaElementType != null && sebAnaSectionLabel != null) {
            val event = EventMobilePageLoad(
                paramElementType = sebAnaElementType,
                paramSectionLabel = sebAnaSectionLabel)

            sebAnaElementLabel?.let {
                event.setParamElementLabel(it)
            }

            sebAnaElementId?.let {
                event.setParamElementId(it)
            }

            dataTrackingApi.addEvent(event)
        } else {
            DataTrackingLogger.d("This Fragment Activity will not be tracked the element type or/and the section Label are empty so no event will be sent")
        }
    }

    /**
     * Stores the number as text, e.g. 42 becomes "42".
     */
    protected fun setSebAnaElementId(value: Int){
        sebAnaElementId = value.toString()
    }

    protected fun setSebAnaElementId(value: Long){
        sebAnaElementId = value.toString()
    }
}
