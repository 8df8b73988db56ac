/*
 * Sends batches of tracking events over HTTP through a Retrofit service built once at
 * construction. The constructor resolves a base URL from the configured environment and the ssid;
 * if the environment matches none of the known names, no service is built. sendEvent enqueues an
 * asynchronous request and routes its outcome to one of three SenderCallback methods.
 */
package com.zensavo.moddatatracking.api.data.sender.sebanalytics

import android.content.Context
import com.zensavo.moddatatracking.api.DataTrackingModuleConfig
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

internal class SebAnalyticsSender(context: Context, moduleConfig: DataTrackingModuleConfig,
                                  okHttpInterceptor: Interceptor?) : Sender {

    override val type: Sender.Type get() {
        return Sender.Type.SEBANA
    }

    private val ssid = moduleConfig.ssid

    /**
     * Null when the environment is not recognized; sendEvent then makes no request and calls no
     * callback method.
     */
    private val service: SebAnalyticsService?

    init {
        val sebAnaUrl = buildSebAnaUrl(context, moduleConfig.environment)
        service = sebAnaUrl?.let { RetrofitClient.createService(context, it, SebAnalyticsService::class.java, okHttpInterceptor) }
    }

    /**
     * Compares the environment name case-insensitively with three string resources; on a match the
     * URL is that environment's base URL, then the ssid, then a slash, and otherwise a warning is
     * logged and null is returned.
     */
    private fun buildSebAnaUrl(context: Context, environment: String): String? {
        val sebAnaUrl: String? =
                when {
                    environment.equals(context.getString(R.string.seb_analytics_environment_dev), ignoreCase = true) -> context.getString(R.string.seb_analytics_url_dev) + ssid + "/"
                    environment.equals(context.getString(R.string.seb_analytics_environment_prod), ignoreCase = true) -> context.getString(R.string.seb_analytics_url_prod) + ssid + "/"
                    environment.equals(context.getString(R.string.seb_analytics_environment_int), ignoreCase = true) -> context.getString(R.string.seb_analytics_url_int) + ssid + "/"
                    else -> {
                        DataTrackingLogger.w("Environment $environment not recognized")
                        null
                    }
                }
        return sebAnaUrl
    }

    override fun sendEvent(events: List<Event>, callback: Sender.SenderCallback<List<Event>>) {
        service?.sendEventDataTracking(ssid, EventsList(events))?.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                DataTrackingLogger.d(response.message())
                // A response with an HTTP status outside 200 to 299 goes to onErrorReceived, while
                // a request that never got a response goes to onFailure below.
                if (response.isSuccessful) {
                    callback.onResponse(events, response)
                } else {
                    callback.onErrorReceived(response)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                DataTrackingLogger.e(t.message)
                callback.onFailure(t)
            }
        })
    }
}
