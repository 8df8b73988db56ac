/*
 * Three boolean flags, written by Gson under snake_case names, that Event carries under its flags
 * key.
 */
package com.zensavo.moddatatracking.api.data.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventFlags(

    @Expose
    @SerializedName(value = "flag_audience")
    val flagAudience: Boolean,

    @Expose
    @SerializedName(value = "flag_custom")
    val flagCustom: Boolean,

    @Expose
    @SerializedName(value = "flag_advertising")
    val flagAdvertising: Boolean
)
