/*
 * Posts batches of tracking events to a Retrofit service whose URL, key/value pair and schema
 * version come from string resources. The service is built once, in the constructor. sendEvent
 * enqueues an asynchronous call and routes its outcome to the callback: success with the original
 * events, an HTTP error response, or a thrown failure.
 */
package com.zensavo.moddatatracking.api.data.sender.kibana

import android.content.Context
import com.zensavo.moddatatracking.api.R
import com.zensavo.moddatatracking.api.data.beans.Event
import com.zensavo.moddatatracking.api.data.beans.EventsList
import com.zensavo.moddatatracking.api.data.sender.RetrofitClient
import com.zensavo.moddatatracking.api.data.sender.Sender
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger
import okhttp3.Interceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class KibanaSender(context: Context, interceptor: Interceptor?) : Sender {
    /**
     * If this is null, sendEvent returns without any request and without calling the callback.
     */
    private val service: KibanaService?
    private val schemaVersion: String

    init {
        schemaVersion = context.resources.getString(R.string.schema_version)
        service = RetrofitClient.createService(
            context,
            context.getString(R.string.kibana_api_url),
            KibanaService::class.java,
            interceptor,
            context.getString(R.string.kibana_api_key) to context.getString(R.string.kibana_api_value)
        )
    }

    override val type: Sender.Type
        get() = Sender.Type.KIBANA

    override fun sendEvent(events: List<Event>, callback: Sender.SenderCallback<List<Event>>) {
        service?.sendEventDataTracking(schemaVersion, EventsList(events))
            ?.enqueue(object: Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    DataTrackingLogger.d(response.message())

                    // Non-2xx responses go to onErrorReceived, while onFailure is left for
                    // exceptions such as I/O errors.
                    if(response.isSuccessful)
                        callback.onResponse(events, response)
                    else
                        callback.onErrorReceived(response)
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    DataTrackingLogger.e(t.message)
                    callback.onFailure(t)
                }
            })
    }
}
