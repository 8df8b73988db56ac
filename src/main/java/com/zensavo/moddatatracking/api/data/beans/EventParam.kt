/*
 * One name/value pair of an event; value is typed Any, so Gson writes it from its runtime type.
 */
package com.zensavo.moddatatracking.api.data.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventParam(

    @Expose
    @SerializedName(value = "name")
    val key: String,

    @Expose
    @SerializedName(value = "value")
    val value: Any
)
