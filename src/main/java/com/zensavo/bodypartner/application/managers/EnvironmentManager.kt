package com.zensavo.bodypartner.application.managers

import android.content.Context
import com.google.gson.Gson
import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.legacy.beans.ApiKeys
import com.zensavo.bodypartner.legacy.beans.Environment
import java.io.IOException
import timber.log.Timber

/**
 * Interface to access the correct server in terms of the flavor name
 */
class EnvironmentManager(val context: Context) {

    /**
     * Parsed once from the asset at construction; every lookup reads this.
     */
    private lateinit var apiKeys: ApiKeys

    init {
        try {
            // The whole asset is read as UTF-8 JSON.
            val inputStream = context.assets.open(API_KEYS_FILENAME)
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            apiKeys = Gson().fromJson(String(buffer, Charsets.UTF_8), ApiKeys::class.java)
        } catch (e: IOException) {
            // Read failures are only logged.
            Timber.e(e, "#init")
        }
    }

    /**
     * Get the right environment configuration
     *
     * @param environmentName the environment name in the api_keys.json file
     * @return the configuration for the environment
     */
    private fun getEnvironment(environmentName: String): Environment? {
        // Names match ignoring case, so "PROD" finds "prod"; the first match wins.
        for (environment in apiKeys.environments) {
            if (environment.name.equals(environmentName, ignoreCase = true)) {
                return environment
            }
        }

        return null
    }

    /**
     * Get the environment name depending on the flavor
     *
     * @return the environment name (as set in the api_keys.json files)
     */
    fun getEnvironmentName(): String {
        val currentEnvironment = context.resources.getString(R.string.environment)
        // Every getter returns an empty string when no environment matches the resource name.
        return getEnvironment(currentEnvironment)?.name ?: ""
    }

    /**
     * Get the environment api key depending on the flavor
     *
     * @return the environment api key
     */
    fun getEnvironmentApiKey(): String {
        val currentEnvironment = context.resources.getString(R.string.environment)
        return getEnvironment(currentEnvironment)?.apiKey ?: ""
    }

    /**
     * Get the legal url depending on the flavor
     *
     * @return the legal url
     */
    fun getLegalUrl(): String {
        val currentEnvironment = context.resources.getString(R.string.environment)
        return getEnvironment(currentEnvironment)?.urlLegals ?: ""
    }

    /**
     * Get the environment url depending on the flavor
     *
     * @return the environment url
     */
    fun getEnvironmentUrl(): String {
        val currentEnvironment = context.resources.getString(R.string.environment)
        val environment = getEnvironment(currentEnvironment) ?: return ""
        // When true, the direct URL is used instead of the normal one; each falls back to an empty
        // string when absent.
        val directEnvironment = context.resources.getBoolean(R.bool.direct_environment)

        return if (directEnvironment) environment.urlDirect
                ?: "" else environment.url ?: ""
    }

    companion object {

        private const val API_KEYS_FILENAME = "api_keys.json"
    }
}
