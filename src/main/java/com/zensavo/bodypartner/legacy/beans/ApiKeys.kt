/*
 * Gson model holding the named environments, empty by default.
 */
package com.zensavo.bodypartner.legacy.beans

import com.google.gson.annotations.SerializedName

class ApiKeys(@SerializedName("environments") val environments: List<Environment> = listOf())
