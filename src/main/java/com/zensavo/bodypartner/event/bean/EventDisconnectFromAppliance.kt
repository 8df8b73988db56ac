package com.zensavo.bodypartner.event.bean

import com.zensavo.bodypartner.event.EventParamKey
import com.zensavo.bodypartner.event.EventType
import com.zensavo.modeventcollector.events.GSEventImpl

/**
 * DisconnectFromAppliance event for DATATRACKING_SEBANALYTICS.
 */
class EventDisconnectFromAppliance(applianceId: String) : GSEventImpl(EventType.DISCONNECTFROMAPPLIANCE.type, "DATATRACKING_SEBANALYTICS") {

    init {
        setParamApplianceId(applianceId)
        // The type defaults to APPLIANCE; call setParamApplianceType after construction to send
        // KITCHENWARE instead.
        setParamApplianceType(ParamApplianceType.APPLIANCE)
    }

    /**
     * Sets the paramApplianceId of the DisconnectFromAppliance event.
     *
     * @param value the appliance id
     */
    fun setParamApplianceId(value: String) {
        parameters[EventParamKey.DISCONNECT_FROM_APPLIANCE_PARAM_APPLIANCE_ID.param] = value

    }

    /**
     * Sets the paramApplianceType of the DisconnectFromAppliance event.
     *
     * @param applianceType the appliance type
     */
    fun setParamApplianceType(applianceType: ParamApplianceType) {
        parameters[EventParamKey.CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_TYPE.param] = applianceType.value
    }

    /**
     * Sets the paramConnectionId of the DisconnectFromAppliance event, if not null.
     *
     * @param value the id of the connection
     */
    fun setParamConnectionId(value: String?) {
        // Only null is skipped, so an empty connection id is still stored.
        if (value != null) {
            parameters[EventParamKey.DISCONNECT_FROM_APPLIANCE_PARAM_APPLIANCE_CONNECTION_ID.param] = value
        }
    }

    /**
     * Sets the paramSerialNumber of the DisconnectFromAppliance event, if not null.
     *
     * @param value the serial number
     */
    fun setParamSerialNumber(value: String?) {
        if (value != null) {
            parameters[EventParamKey.DISCONNECT_FROM_APPLIANCE_PARAM_SERIAL_NUMBER.param] = value
        }
    }

    /**
     * The type of the appliance from which we are disconnected.
     */
    enum class ParamApplianceType(val value: String) {
        /**
         * This enum is separate from EventConnectToAppliance.ParamApplianceType, so a constant of
         * one cannot be passed to the other's setter.
         */
        APPLIANCE("APPLIANCE"),
        KITCHENWARE("KITCHENWARE")
    }

}
