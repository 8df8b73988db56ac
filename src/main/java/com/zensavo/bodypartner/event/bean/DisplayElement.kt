package com.zensavo.bodypartner.event.bean

import com.zensavo.bodypartner.event.EventParamKey
import com.zensavo.bodypartner.event.EventType
import com.zensavo.modeventcollector.events.GSEventImpl

/**
 * DisplayElement event for DATATRACKING_SEBANALYTICS.
 */
class DisplayElement(elementType: String) : GSEventImpl(EventType.DISPLAYELEMENT.type, "DATATRACKING_SEBANALYTICS") {

    /**
     * The element type is set at construction so every DisplayElement carries it; calling the
     * setter again replaces it.
     */
    init {
        setParamElementType(elementType)
    }

    /**
     * Sets the paramElementType of the DisplayElement event.
     *
     * @param type the element type
     */
    fun setParamElementType(type: String) {
        parameters[EventParamKey.DISPLAY_ELEMENT_TYPE.param] = type
    }

    /**
     * Sets the paramDisplayCondition of the DisplayElement event, if not null or empty.
     *
     * @param displayCondition in which context the event has taken place
     */
    fun setParamDisplayCondition(displayCondition: String?) {
        // Null or empty conditions are skipped, so the key stays absent and any value set earlier
        // is kept.
        if (displayCondition != null && displayCondition.isNotEmpty()) {
            parameters[EventParamKey.DISPLAY_DISPLAY_CONDITION.param] = displayCondition
        }
    }

    /**
     * Sets the paramXAxis of the DisplayElement event, if not null or empty.
     *
     * @param axisX the X axis value of the element
     */
    fun setParamXAxis(axisX: String?) {
        // Same rule as the display condition: only a non-empty value is written.
        if (axisX != null && axisX.isNotEmpty()) {
            parameters[EventParamKey.DISPLAY_X_AXIS.param] = axisX
        }
    }

    /**
     * Sets the paramYAxis of the DisplayElement event, if not null or empty.
     *
     * @param axisY the Y axis value of the element
     */
    fun setParamYAxis(axisY: String?) {
        if (axisY != null && axisY.isNotEmpty()) {
            parameters[EventParamKey.DISPLAY_Y_AXIS.param] = axisY
        }
    }

}
