package com.zensavo.modeventcollector.events

/**
 * An analytics event: its type, the destination that handles it and its parameters.
 */
interface GSEvent {

    val type: String

    val destination: String

    val parameters: Map<String, Any?>
}
