package com.zensavo.modeventcollector.events

/**
 * A screen shown: its section and element type, and the element id and label where known.
 */
class GSPageLoadEvent @JvmOverloads constructor(
    val sectionLabel: String,
    val elementType: String,
    val elementId: String? = null,
    val elementLabel: String? = null
)
