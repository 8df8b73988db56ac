/*
 * Describes the app and device an event was recorded on, which Event serializes under its context
 * key; every field is a plain string except the appliance id list.
 */
package com.zensavo.moddatatracking.api.data.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each member has Expose and a snake_case JSON name, so all ten are still written when Gson keeps
 * only exposed fields, and applianceIdsList becomes a JSON array under appliances.
 */
data class EventContext(

    @Expose
    @SerializedName(value = "application_version")
    val applicationVersion: String,

    @Expose
    @SerializedName(value = "locale")
    val locale: String,

    @Expose
    @SerializedName(value = "application_lang")
    val applicationLang: String,

    @Expose
    @SerializedName(value = "application_market")
    val applicationMarket: String,

    @Expose
    @SerializedName(value = "model")
    val model: String,

    @Expose
    @SerializedName(value = "os_version")
    val osVersion: String,

    @Expose
    @SerializedName(value = "platform")
    val platform: String,

    @Expose
    @SerializedName(value = "device_type")
    val deviceType: String,

    @Expose
    @SerializedName(value = "appliances")
    val applianceIdsList: List<String>,

    @Expose
    @SerializedName(value = "schema_version")
    val schemaVersion: String
)
