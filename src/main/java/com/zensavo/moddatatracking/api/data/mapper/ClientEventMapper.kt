package com.zensavo.moddatatracking.api.data.mapper

import com.zensavo.moddatatracking.api.data.beans.EventParam

/**
 * Mapper to transform [Map] to List of [EventParam].
 */
fun Map<String, Any>.toEventParams(): List<EventParam> =
        this.map { EventParam(it.key, it.value) }
