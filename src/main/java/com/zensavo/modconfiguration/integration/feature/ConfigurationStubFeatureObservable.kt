/*
 * Serves as a Boolean property delegate that calls feature.load with the new value only when an
 * assignment actually changes it. Assigning the same value again does nothing.
 */
package com.zensavo.modconfiguration.integration.feature

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ConfigurationStubFeatureObservable(
    initialValue: Boolean,
    val feature: ConfigurationStubFeature
) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue) {
            feature.load(newValue)
        }
    }
}
