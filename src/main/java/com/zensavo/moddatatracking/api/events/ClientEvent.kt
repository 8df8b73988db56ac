package com.zensavo.moddatatracking.api.events

/**
 * An event the app adds through DataTrackingApi.addEvent: its type and parameters.
 */
interface ClientEvent {

    val type: String

    val paramValues: MutableMap<String, Any>
}
