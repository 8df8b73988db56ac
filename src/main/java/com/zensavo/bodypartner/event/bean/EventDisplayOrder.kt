package com.zensavo.bodypartner.event.bean

import com.zensavo.bodypartner.event.EventParamKey
import com.zensavo.bodypartner.event.EventType
import com.zensavo.modeventcollector.events.GSEventImpl
import org.json.JSONArray

/**
 * DisplayOrder event for DATATRACKING_SEBANALYTICS.
 */

class EventDisplayOrder(elementType: String, cardOrderedList: JSONArray) : GSEventImpl(EventType.DISPLAYORDER.type, "DATATRACKING_SEBANALYTICS") {

    /**
     * Both setters are private, so element type and card order are fixed once the event is built.
     */
    init {
        setParamElementType(elementType)
        setParamCardsOrder(cardOrderedList)
    }

    /**
     * Sets the paramElementType of the OrderDisplay event.
     *
     * @param elementType identify the type of the element displayed
     */
    private fun setParamElementType(elementType: String) {
        parameters[EventParamKey.DISPLAY_ORDER_ELEMENT_TYPE.param] = elementType
    }

    /**
     * Sets the paramCardsOrder of the OrderDisplay event.
     *
     * @param cardOrderedList List of the order of the cards
     */
    private fun setParamCardsOrder(cardOrderedList: JSONArray) {
        // The array is stored as a JSONArray rather than converted to text, and the card order is
        // the array order as given.
        parameters[EventParamKey.DISPLAY_ORDER_CARD_ORDERED_LIST.param] = cardOrderedList
    }
}
