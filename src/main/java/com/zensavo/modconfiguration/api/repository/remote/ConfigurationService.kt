/*
 * Retrofit interface with one call that fetches the Configuration of an application for a given
 * version, language and country. It returns a Call that the caller must execute or enqueue.
 */
package com.zensavo.modconfiguration.api.repository.remote

import com.zensavo.modconfiguration.api.repository.model.sharedmodel.Configuration
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The DCP configuration service.
 */
internal interface ConfigurationService {

    /**
     * The application name fills the path segment, and version, lang and country travel as query
     * parameters of the same GET.
     */
    @GET("configuration/v1/applications/{application}")
    fun getConfiguration(
        @Path("application") application: String,
        @Query("version") version: String,
        @Query("lang") lang: String,
        @Query("country") country: String
    ): Call<Configuration>
}
