/*
 * Keeps the theme in a settable field, where zero means that no theme is configured.
 */
package com.zensavo.modcore.service.core.brand

class GSBrandServiceImpl : GSBrandService {

    override var theme: Int = 0

    override fun isConfigured(): Boolean = theme != 0
}
