package com.zensavo.modcore.service.core.brand

import androidx.annotation.StyleRes

/**
 * The brand's theme, once an app has configured one.
 */
interface GSBrandService {

    @get:StyleRes
    val theme: Int

    fun isConfigured(): Boolean
}
