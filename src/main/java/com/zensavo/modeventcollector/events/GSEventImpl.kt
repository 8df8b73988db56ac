package com.zensavo.modeventcollector.events

/**
 * Base of the events whose parameters are filled by their subclasses.
 */
open class GSEventImpl(override val type: String, override val destination: String) : GSEvent {

    override val parameters: MutableMap<String, Any?> = mutableMapOf()
}
