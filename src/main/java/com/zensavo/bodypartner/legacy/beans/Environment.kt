/*
 * Gson model of one environment: its name, API key, and main, direct and legal URLs, mapped from
 * snake_case JSON keys.
 */
package com.zensavo.bodypartner.legacy.beans

import com.google.gson.annotations.SerializedName

data class Environment(@SerializedName("name") val name: String,
                       @SerializedName("api_key") val apiKey: String,
                       @SerializedName("url") val url: String,
                       @SerializedName("url_direct") val urlDirect: String,
                       @SerializedName("legal_url") val urlLegals: String)
