package com.zensavo.moddatatracking.api.data.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * User identifiers attached to an event
 */
data class EventUser(@SerializedName("userid") @Expose val userId: String,
                     @SerializedName("anonymousid") @Expose val anonymousId: String,
                     @SerializedName("rcuid") @Expose val rcuId: String)
