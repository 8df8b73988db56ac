package com.zensavo.modcore.service.core.locale

import android.content.Context

/**
 * Follows the locale of the app's resources.
 */
class GSLocaleServiceImpl(private val context: Context) : GSLocaleService {

    override val lang: String
        get() = context.resources.configuration.locales[0].language

    override val region: String
        get() = context.resources.configuration.locales[0].country
}
