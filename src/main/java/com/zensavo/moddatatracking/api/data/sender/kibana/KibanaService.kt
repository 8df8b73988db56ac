/*
 * Retrofit interface that posts a batch of events under a path keyed by schema version. For
 * schemaVersion "v2" the path is "v2/events", and Void means the response body is not read.
 */
package com.zensavo.moddatatracking.api.data.sender.kibana

import com.zensavo.moddatatracking.api.data.beans.EventsList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The Kibana collector.
 */
internal interface KibanaService {

    @POST("{schemaVersion}/events")
    fun sendEventDataTracking(@Path("schemaVersion") schemaVersion: String, @Body body: EventsList): Call<Void>
}
