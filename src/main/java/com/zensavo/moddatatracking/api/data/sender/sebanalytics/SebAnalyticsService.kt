/*
 * Retrofit interface that posts a batch of events to "events", with the ssid added as a query
 * parameter, giving events?ssid=... The response body is not read.
 */
package com.zensavo.moddatatracking.api.data.sender.sebanalytics

import com.zensavo.moddatatracking.api.data.beans.EventsList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The SEB analytics collector of an ssid.
 */
internal interface SebAnalyticsService {

    @POST("events")
    fun sendEventDataTracking(@Query("ssid") ssid: String, @Body body: EventsList): Call<Void>
}
