package com.zensavo.moddatatracking.api.data.sender

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zensavo.moddatatracking.api.R
import com.zensavo.moddatatracking.api.data.beans.Event

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client.
 */
internal object RetrofitClient {

    /**
     * The getter builds a new Gson on each access, and createService reads it once.
     */
    private val gson: Gson
        get() = GsonBuilder().registerTypeAdapter(Event::class.java, EventSerializer()).create()

    /**
     * Builds a Retrofit proxy of serviceClass for baseUrl. Its own OkHttp client adds headers, and
     * its converter uses the Event serializer.
     */
    fun <S> createService(context: Context, baseUrl: String, serviceClass: Class<S>,
                          interceptor: Interceptor?, vararg headerParameters: Pair<String, String>): S {
        val httpClient = OkHttpClient.Builder()
        // Application interceptors run in the order they are added, so the caller's interceptor
        // sees the request before the headers below are set.
        if (interceptor != null) {
            httpClient.addInterceptor(interceptor)
        }
        httpClient.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()

                // header() replaces any existing value with that name. Passing the original method
                // and body keeps the request otherwise unchanged.
                val requestBuilder = original.newBuilder()
                        .header(context.getString(R.string.request_property_key), context.getString(R.string.request_property_value))
                        .method(original.method(), original.body())

                headerParameters.forEach {
                    // addHeader appends, so a repeated name in headerParameters sends several
                    // values instead of replacing one.
                    requestBuilder.addHeader(it.first, it.second)
                }

                val request = requestBuilder.build()
                return chain.proceed(request)
            }
        })
        val client = httpClient.build()
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()

        return retrofit.create(serviceClass)
    }
}
