package com.zensavo.modconfiguration.api.repository.model.sharedmodel

/**
 * The DCP configuration for the app's locale: the market that best matches it and the RCU client.
 */
data class Configuration(val rcuClientId: String, val bestMatchMarket: BestMarket)
