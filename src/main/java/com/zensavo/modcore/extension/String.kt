package com.zensavo.modcore.extension

/**
 * A market code in the form of a country code: "fr" gives "FR".
 */
fun String.toCountryFormat(): String = uppercase()
