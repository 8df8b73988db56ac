package com.zensavo.modconfiguration.integration.feature

/**
 * A feature switched on or off by a ConfigurationStubFeatureObservable.
 */
interface ConfigurationStubFeature {

    fun load(enabled: Boolean)
}
