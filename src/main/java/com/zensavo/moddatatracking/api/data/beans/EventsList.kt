/*
 * Wraps a list of events under the serialized "events" key.
 */
package com.zensavo.moddatatracking.api.data.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventsList(@SerializedName("events") @Expose private val events: List<Event>)
