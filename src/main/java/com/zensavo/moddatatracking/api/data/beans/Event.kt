/*
 * Holds one tracked event for Gson: scalar fields, nested context, flags, user and parameter
 * objects, and a sender list with no serialization marks whose flags drive isAlreadySent.
 */
package com.zensavo.moddatatracking.api.data.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.annotations.PrimaryKey

data class Event(

    @SerializedName("eventId")
    @PrimaryKey
    val eventId: String,

    @Expose
    @SerializedName("type")
    val eventType: String,

    @Expose
    @SerializedName("date")
    val eventDate: String,

    @Expose
    @SerializedName("libVersion")
    val libVersion: String,

    @Expose
    @SerializedName("ssid")
    val ssid: String,

    @Expose
    @SerializedName("context")
    val context: EventContext,

    @Expose
    @SerializedName("flags")
    val flags: EventFlags,

    @Expose
    @SerializedName("user")
    val user: EventUser,

    @Expose
    @SerializedName("params")
    val eventParams: List<EventParam>,

    val senders: List<EventSender>) {

    /**
     * True once every sender's flag is on; all() also yields true for an empty senders list, so
     * such an event counts as already sent.
     */
    val isAlreadySent: Boolean
        get() {
            return senders.all { it.isFlagOn }
        }

    companion object {

        /**
         * Same text as the serialized name of eventParams.
         */
        const val EVENT_PARAMS_KEY = "params"
    }
}
