/*
 * Builds a free-form event whose parameters are kept in a map that accepts only a fixed set of
 * value types.
 */
package com.zensavo.moddatatracking.api.events

import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.utils.DataTrackingException
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger
import org.koin.core.KoinComponent
import org.koin.core.inject

class CustomEvent(override val type: String) : ClientEvent, KoinComponent {
    private val dataTrackingApi: DataTrackingApi by inject()

    override val paramValues = mutableMapOf<String, Any>()

    /**
     * A value of any other type is not stored; a warning is logged, and an error is also reported
     * through the API only when it is initialized and debug mode is off. Adding a name again
     * replaces its earlier value.
     */
    fun addParams(paramName: String, paramValue: Any) {
        when (paramValue) {
            is String, is Int, is Float, is Double, is Boolean, is List<*>, is Array<*>, is Map<*, *> ->
                paramValues[paramName] = paramValue
            else -> {
                val message = "javaClass" + "Type is not supported! Verify if the Event is well implemented and match with event int the event dictionary\""
                DataTrackingLogger.w(message)

                if (dataTrackingApi.isInitialized() && !dataTrackingApi.getModuleConfig().isDebugModeEnabled) {
                    dataTrackingApi.onErrorOccurred(DataTrackingException(message))
                }
            }
        }
    }
}
