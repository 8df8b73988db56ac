package com.zensavo.modcore.service.core.locale

/**
 * The language and region the modules' screens are shown in.
 */
interface GSLocaleService {

    val lang: String

    val region: String
}
