package com.zensavo.bodypartner.event.bean

import com.zensavo.bodypartner.event.EventParamKey
import com.zensavo.bodypartner.event.EventType
import com.zensavo.modeventcollector.events.GSEventImpl

/**
 * ApplianceSynchronization event for DATATRACKING_SEBANALYTICS.
 */
class EventApplianceSynchronization(elementType: String, appliance: String) : GSEventImpl(EventType.APPLIANCESYNCHRONIZATION.type, "DATATRACKING_SEBANALYTICS") {

    /**
     * Both required parameters are written at construction, so the event always carries an element
     * type and an appliance before any optional setter runs.
     */
    init {
        setParamElementType(elementType)
        setParamAppliance(appliance)
    }

    /**
     * Sets the paramElementType of the ApplianceSynchronization event.
     *
     * @param elementType the element type
     */
    fun setParamElementType(elementType: String) {
        parameters[EventParamKey.APPLIANCE_SYNCHRONIZATION_PARAM_ELEMENT_TYPE.param] = elementType
    }

    /**
     * Sets the paramElementId of the ApplianceSynchronization event, if not null or empty.
     *
     * @param elementId the element id
     */
    fun setParamElementId(elementId: String?) {
        // A null or empty id leaves the key absent, and an id set earlier is not cleared.
        if (elementId != null && elementId.isNotEmpty()) {
            parameters[EventParamKey.APPLIANCE_SYNCHRONIZATION_PARAM_ELEMENT_ID.param] = elementId
        }
    }

    /**
     * Sets the paramAppliance of the ApplianceSynchronization event.
     *
     * @param appliance the synchronized appliance
     */
    fun setParamAppliance(appliance: String) {
        // Calling this again replaces the appliance set at construction.
        parameters[EventParamKey.APPLIANCE_SYNCHRONIZATION_PARAM_APPLIANCE.param] = appliance
    }

    /**
     * Sets the paramSerialNumber of the ApplianceSynchronization event, if not null or empty.
     *
     * @param serialNumber Serial number of the appliance synchronized
     */
    fun setParamSerialNumber(serialNumber: String?) {
        if (serialNumber != null && serialNumber.isNotEmpty()) {
            parameters[EventParamKey.APPLIANCE_SYNCHRONIZATION_PARAM_SERIAL_NUMBER.param] = serialNumber
        }
    }

    /**
     * Sets the paramNbMeasure of the ApplianceSynchronization event, if not null or empty.
     *
     * @param nbMeasure number of measures synchronized
     */
    fun setParamNbMeasure(nbMeasure: String?) {
        // The count is passed as text; null or empty is skipped rather than sent as zero, so the
        // key is simply missing.
        if (nbMeasure != null && nbMeasure.isNotEmpty()) {
            parameters[EventParamKey.APPLIANCE_SYNCHRONIZATION_PARAM_NB_MEASURE.param] = nbMeasure
        }
    }

}
