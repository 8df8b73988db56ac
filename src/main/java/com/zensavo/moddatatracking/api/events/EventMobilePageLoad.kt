package com.zensavo.moddatatracking.api.events

/**
 * A screen shown, by section and element type, with its element id and label where known.
 */
class EventMobilePageLoad(paramSectionLabel: String, paramElementType: String) : ClientEvent {

    override val type = "MOBILEPAGELOAD"

    override val paramValues = mutableMapOf<String, Any>(
        "section_label" to paramSectionLabel,
        "element_type" to paramElementType
    )

    fun setParamElementId(id: String?) {
        id?.let { paramValues["element_id"] = it }
    }

    fun setParamElementLabel(label: String?) {
        label?.let { paramValues["element_label"] = it }
    }
}
