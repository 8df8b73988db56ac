/*
 * Reads the first locale of the context's current configuration on every access, so nothing is
 * cached.
 */
package com.zensavo.modcore.service.core.locale

import android.content.Context
import androidx.core.os.ConfigurationCompat

/**
 * Follows the locale of the app's resources.
 */
class GSLocaleServiceImpl(private val context: Context) : GSLocaleService {

    /**
     * Gives the language code, for example "fr". The region below gives the country code, which is
     * empty for a locale that has none.
     */
    override val lang: String
        get() = ConfigurationCompat.getLocales(context.resources.configuration)[0].language

    override val region: String
        get() = ConfigurationCompat.getLocales(context.resources.configuration)[0].country
}
