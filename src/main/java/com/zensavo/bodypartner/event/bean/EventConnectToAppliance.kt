package com.zensavo.bodypartner.event.bean

import com.zensavo.bodypartner.event.EventParamKey
import com.zensavo.bodypartner.event.EventType
import com.zensavo.modeventcollector.events.GSEventImpl

/**
 * ConnectToAppliance event for DATATRACKING_SEBANALYTICS; the appliance id is required at
 * construction.
 */
class EventConnectToAppliance(applianceId: String) : GSEventImpl(EventType.CONNECTTOAPPLIANCE.type, "DATATRACKING_SEBANALYTICS") {

    init {
        setParamApplianceId(applianceId)
        // The type defaults to APPLIANCE; call setParamApplianceType afterward for KITCHENWARE,
        // which replaces this value.
        setParamApplianceType(ParamApplianceType.APPLIANCE)
    }

    /**
     * Sets the paramApplianceId of the ConnectToAppliance event.
     *
     * @param value the appliance id
     */
    fun setParamApplianceId(value: String) {
        parameters[EventParamKey.CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_ID.param] = value

    }

    /**
     * Sets the paramConnectionId of the ConnectToAppliance event.
     *
     * @param value the id of the connection
     */
    fun setParamConnectionId(value: String) {
        parameters[EventParamKey.CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_CONNECTION_ID.param] = value
    }

    /**
     * Sets the paramApplianceType of the ConnectToAppliance event.
     *
     * @param applianceType the appliance type
     */
    fun setParamApplianceType(applianceType: ParamApplianceType) {
        parameters[EventParamKey.CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_TYPE.param] = applianceType.value
    }

    /**
     * Sets the paramApplianceData of the ConnectToAppliance event, if not null.
     *
     * @param value the appliance data
     */
    fun setParamApplianceData(value: String?) {
        // Only null is filtered here: an empty string is still stored, unlike the other events'
        // optional setters.
        if (value != null) {
            parameters[EventParamKey.CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_DATA.param] = value
        }
    }

    /**
     * Sets the paramSerialNumber of the ConnectToAppliance event, if not null.
     *
     * @param value the serial number
     */
    fun setParamSerialNumber(value: String?) {
        if (value != null) {
            parameters[EventParamKey.CONNECT_TO_APPLIANCE_PARAM_SERIAL_NUMBER.param] = value
        }
    }

    /**
     * The type of the appliance to which we connected.
     */
    enum class ParamApplianceType(val value: String) {
        /**
         * The string value is what gets sent, so renaming a constant does not change the tracked
         * value, but editing the string does.
         */
        APPLIANCE("APPLIANCE"),
        KITCHENWARE("KITCHENWARE")
    }
}
