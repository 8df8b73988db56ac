package com.zensavo.modconfiguration.api

import android.content.Context
import com.google.gson.Gson
import com.zensavo.modconfiguration.R
import com.zensavo.modconfiguration.api.repository.model.sharedmodel.Configuration
import com.zensavo.modconfiguration.api.repository.remote.ConfigurationService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * Gets the DCP configuration for the app's locale and keeps the last one received, which stands in
 * when the service can't be reached.
 */
class ConfigurationApi(private val context: Context) {

    companion object {
        private const val PREFERENCES = "modconfiguration"
        private const val KEY_CONFIGURATION = "configuration"
    }

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val service: ConfigurationService = Retrofit.Builder()
        .baseUrl(context.getString(R.string.modconfiguration_base_url))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(ConfigurationService::class.java)

    fun getConfigurationForAppLocale(): Single<Configuration> = Single.fromCallable {
        val locale = context.resources.configuration.locales[0]
        try {
            val response = service.getConfiguration(locale.language, locale.country).execute()
            val configuration = response.body()
            if (!response.isSuccessful || configuration == null) {
                throw HttpException(response)
            }
            preferences.edit().putString(KEY_CONFIGURATION, gson.toJson(configuration)).apply()
            configuration
        } catch (e: Exception) {
            Timber.w(e, "Configuration service not reached")
            localConfiguration() ?: throw e
        }
    }.subscribeOn(Schedulers.io())

    fun hasLocalData(): Boolean = localConfiguration() != null

    fun invalidateCache() {
        preferences.edit().remove(KEY_CONFIGURATION).apply()
    }

    private fun localConfiguration(): Configuration? =
        preferences.getString(KEY_CONFIGURATION, null)?.let { gson.fromJson(it, Configuration::class.java) }
}
