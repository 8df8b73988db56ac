/*
 * On every onStart, sends a page-load event built from the subclass's element type and section
 * label, adding the element label and id only when they are set. A null type or section label
 * skips the event and writes a debug log instead; the DataTrackingApi comes from Koin injection.
 */
package com.zensavo.moddatatracking.api.helpers

import androidx.fragment.app.Fragment

import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.events.EventMobilePageLoad
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger

import org.koin.android.ext.android.inject

abstract class DataTrackingTrackedSupportFragment : Fragment() {
    protected var sebAnaElementId: String? = null
    protected var sebAnaElementLabel: String? = null
    abstract val sebAnaSectionLabel: String?
    abstract val sebAnaElementType: String?

    private val dataTrackingApi: DataTrackingApi by inject()

    override fun onStart() {
        super.onStart()

        // Read once into locals so both null checks and the constructor see the same values and
        // smart-casting works.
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
            DataTrackingLogger.d("This Fragment will not be tracked the element type or/and the section Label are empty so no event will be sent")
        }
    }

    /**
     * Stores the number as text, e.g. 7 becomes "7".
     */
    protected fun setSebAnaElementId(value: Int){
        sebAnaElementId = value.toString()
    }

    protected fun setSebAnaElementId(value: Long){
        sebAnaElementId = value.toString()
    }
}
