package com.zensavo.modconfiguration.api.repository.model.sharedmodel

/**
 * The market that best matches the app's locale, with its RCU settings and its best locale.
 */
data class BestMarket(
    val name: String,
    val rcuBaseUrl: String,
    val rcuBrand: String,
    val rcuMarket: String,
    val profilePerimeter: String,
    val bestLocale: BestLocale
)

data class BestLocale(val lang: String, val rcuLang: String)
